/*
 * Requests a page of goods with optional filters for type, name, pavilion, activity and recommend,
 * plus a sort key and direction. Each constructor fills only its own filters and leaves the rest
 * null, with disCountFlag at 0. The two overrides build the same SimpleQueryBuilder and
 * URL-encoded form body as Api does.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.query.ModelQueryBuilder;
import com.litesuits.http.request.query.SimpleQueryBuilder;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

/**
 * 返回商品列表的请求
 */
@HttpUri(Api.basicUrl + "/shop/goodsList/get")
public class GetGoodsListApi extends Api<BasicPagedListResult<Commodity>> {

    /**
     * Values for the sort field.
     */
    public static final String SORT_BY_SALENUM = "salenum";
    public static final String SORT_BY_PRICE = "price";

    /**
     * Values for upDownFlag: up is ascending, down is descending, for whichever key sort names.
     */
    public static final String SORT_UP = "up";
    public static final String SORT_DOWN = "down";

    /**
     * 排序规则
     */
    public String sort;

    /**
     * 价格排序 up：价格从低到高;down：价格从高到低
     * 销量排序 up：销量从低到高;down：销量从高到低
     * 排序规则
     */
    public String upDownFlag;

    /*
    折扣标记
     */
    public int disCountFlag = 0;

    /**
     * 项目/商品类型id
     */
    public String typeId;

    /**
     * 项目/商品名称
     */
    public String goodsName;


    /**
     * 商品馆id
     */
    public String pavilionId;

    /**
     * 活动id
     */
    public String activityId;


    /**
     * 返回的页码
     */
    public int pageNo;


    /**
     * Set only by the first and last constructors; the five-argument form leaves it null.
     */
    public String recommend;

    /**
     * Leaves typeId, goodsName, sort and upDownFlag null, so only the page and recommend filter
     * are sent.
     */
    public GetGoodsListApi(int pageNumber, String recommend) {
        pageNo = pageNumber;
        this.recommend = recommend;
    }

    /**
     * 获取对应类型商品
     *
     * @param typeId      项目类型
     * @param name        商品名
     * @param sort        排序规则
     * @param upDownFlag  排序上下顺序
     * @param pageNum     页码
     */
    public GetGoodsListApi(String typeId, String name, String sort, String upDownFlag, int pageNum) {
        this.typeId = typeId;
        goodsName = name;
        this.sort = sort;
        this.upDownFlag = upDownFlag;
        pageNo = pageNum;
    }

    public GetGoodsListApi(String typeId, String goodsName, String sort, String upDownFlag, int pageNo, String pavilionId, String activityId, String recommend) {
        // Reuses the five-argument constructor for the common filters, then adds the pavilion,
        // activity and recommend values.
        this(typeId, goodsName, sort, upDownFlag, pageNo);
        this.pavilionId = pavilionId;
        this.activityId = activityId;
        this.recommend = recommend;

    }

    /**
     * Same body construction as Api.createHttpBody, so behaviour is unchanged if either copy is
     * edited alone.
     */
    @Override
    protected HttpBody createHttpBody() {
        // 构造出默认的表单提交实例
        return new UrlEncodedFormBody(getModelQueryBuilder().buildPrimaryPairSafely(this));
    }

    /**
     * Same builder as Api.createQueryBuilder.
     */
    @Override
    protected ModelQueryBuilder createQueryBuilder() {
        // 序列化QueryString和Body中的参数为字符串
        return new SimpleQueryBuilder();
    }
}
