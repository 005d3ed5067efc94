/*
 * One spec attribute name with the list of values it offers.
 */
package com.caltatia.ttx.models;

import java.util.List;

/**
 * 商品规格: 属性名及可选值
 */
public class GoodsSpec {
    public String specAttr;

    public List<String> specList;
}
