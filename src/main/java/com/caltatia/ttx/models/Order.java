/*
 * Serializable order record whose getStatusFriendly turns the numeric status into display text,
 * reading status one way for channel 2 and another way for every other channel.
 */
package com.caltatia.ttx.models;

import java.io.Serializable;

/**
 * 订单: channel 2 为商城订单, 其他为到店支付
 */
public class Order implements Serializable {
    public String orderId;

    public int channel;

    /**
     * 商城订单: 1/4 待发货, 2 已发货, 3 已收货, 5 已完成; 到店支付: 3/4/9 已支付
     */
    public int status;

    public String pic;

    public String goodsName;

    public String mchName;

    public String spec;

    public String tranTime;

    public int quantity;

    public float tranAmount;

    public double freight;

    /**
     * 评价用的id
     */
    public String commentId;

    public String logisticsCompany;

    public String logisticsNumber;

    public String logisticsCompanyCode;

    public String getOrderId() {
        return orderId;
    }

    /**
     * For channel 2, status 1 or 4 gives 待发货 and any code outside 1–5 gives 已关闭. For other
     * channels, 3, 4 or 9 give 已支付 and everything else gives 未支付. So status 4 reads 待发货 on channel
     * 2 but 已支付 on channel 1.
     */
    public String getStatusFriendly() {
        if (channel == 2) {
            switch (status) {
                case 1:
                case 4:
                    return "待发货";
                case 2:
                    return "已发货";
                case 3:
                    return "已收货";
                case 5:
                    return "已完成";
                default:
                    return "已关闭";
            }
        }
        return status == 3 || status == 4 || status == 9 ? "已支付" : "未支付";
    }
}
