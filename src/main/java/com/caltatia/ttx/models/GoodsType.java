/*
 * Serializable product type; the shorter constructors leave id and icon, or only icon, as null.
 */
package com.caltatia.ttx.models;

import java.io.Serializable;

/**
 * 商品类型
 */
public class GoodsType implements Serializable {
    public String id;

    public String name;

    public String icon;

    public GoodsType() {
    }

    public GoodsType(String name) {
        this.name = name;
    }

    public GoodsType(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
