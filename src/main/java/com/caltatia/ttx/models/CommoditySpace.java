/*
 * Plain holder of a product hall's id, name and picture.
 */
package com.caltatia.ttx.models;

/**
 * 商品馆(品牌旗舰馆)
 */
public class CommoditySpace {
    public String id;

    public String name;

    public String pic;
}
