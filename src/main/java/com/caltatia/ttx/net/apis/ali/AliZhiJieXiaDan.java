/*
 * Builds a POST that creates a shop order for one goods item. The constructor stores the amounts
 * as given, joins the spec array into one comma-separated string and computes sign once from
 * goodsId, quantity and tranAmount. The fields have no setters, so the sign always matches the
 * values set at construction.
 */
package com.caltatia.ttx.net.apis.ali;

import com.alibaba.fastjson.JSONObject;
import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.utils.HexUtil;
import com.litesuits.http.utils.MD5Util;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/**
 * 商城直接下单
 */

@HttpMethod(HttpMethods.Post)
@HttpUri(Api.basicUrl + "/pay/order/user/createOrder")
public class AliZhiJieXiaDan extends Api<BasicResult<JSONObject>> {

    /**
     * 地址id
     */
    private String addrId;
    /**
     * 商品id
     */
    private String goodsId;
    /**
     * 规格属性名(单规格属性名), 用","分隔
     */
    private String spec;
    /**
     * 单价
     */
    private String price;
    /**
     * 数量
     */
    private int quantity;
    /**
     * 运费
     */
    private float freight;
    /**
     * 总额
     */
    private String tranAmount;
    /**
     * 买家留言
     */
    private String message;
    /**
     * 支付方式
     */
    private String priceId;

    /**
     * Computed only in the constructor; spec, price, freight and message are not part of it.
     */
    private String sign;//商品id + 购买数量 + 总金额 + (T2t0X16)

    /**
     * @param addrId    收货地址id
     * @param goodsId   商品id
     * @param spec      规格
     * @param price     单价
     * @param quantity  数量
     * @param freight   运费
     * @param tranAmount 总价
     * @param message  留言信息
     * @param priceId  支付方式
     */
    public AliZhiJieXiaDan(String addrId, String goodsId, String[] spec, String price, int quantity, float freight, String tranAmount, String message, String priceId) {

        this.addrId = addrId;
        this.goodsId = goodsId;
        this.price = price;

        this.quantity = quantity;
        this.freight = freight;
        this.tranAmount = tranAmount;
        this.message = message;
        this.priceId = priceId;
        // Formats the values with %s, then applies MD5 and hex encoding: goodsId "g1", quantity 2
        // and tranAmount "25.00" give "g1225.00" followed by the fixed suffix. Because tranAmount
        // is the caller's text, "25" and "25.00" yield different signs, and a null goodsId
        // contributes the text "null".
        sign = HexUtil.encodeHexStr(MD5Util.md5(String.format("%s%s%s%s", goodsId, quantity, tranAmount, "T2t0X16")));

        // A null or empty array sends an empty spec; {"red","XL"} becomes "red,XL", with no comma
        // after the last element.
        if (spec == null || spec.length == 0) {
            this.spec = "";
        } else {
            StringBuilder builder = new StringBuilder();
            final int len = spec.length;
            for (int i = 0; i < len; i++) {
                builder.append(spec[i]);
                if (i != len - 1) {
                    builder.append(",");
                }
            }
            this.spec = builder.toString();
        }

    }
}
