package com.caltatia.ttx.models;

/**
 * 已评价的商品
 */
public class MyGoodsComment {
}
