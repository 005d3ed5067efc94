/*
 * Requests one page of shop orders filtered by a status flag. The constructor clamps the flag to
 * the three known values, and pageSize comes from Api.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.CommodityOrder;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

/**
 * 获取商城订单列表
 */
@HttpUri(Api.basicUrl + "/shop/order/get")
public class GetCommodityOrderApi extends Api<BasicPagedListResult<CommodityOrder>> {

    public static final int FLAG_WAIT_SEND_OUT = 1;// 等待发货
    public static final int FLAG_WAIT_FOR_TAKE_OVER = 2;// 等待收货
    public static final int FLAG_COMPLETE = 3;

    /**
     *
     * 获取订单
     *
     * @param flag    1:待发货,2:待收货,3:已完成, 其他值按已完成处理
     * @param pageNum
     */
    public GetCommodityOrderApi(int flag, int pageNum) {
        // Any value other than 1, 2 or 3 becomes FLAG_COMPLETE; for example, flag 5 or 0 is sent
        // as 3.
        if (flag == FLAG_WAIT_SEND_OUT || flag == FLAG_WAIT_FOR_TAKE_OVER || flag == FLAG_COMPLETE)
            this.flag = flag;
        else
            this.flag = FLAG_COMPLETE;
        this.pageNo = pageNum;
    }

     /**
     * 订单状态, 用于区分各种订单
     */
    public int flag;

    /**
     * 页码
     */
    public int pageNo;

}
