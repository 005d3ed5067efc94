package com.caltatia.ttx.models;

/**
 * 商城订单
 */
public class CommodityOrder extends Order {
}
