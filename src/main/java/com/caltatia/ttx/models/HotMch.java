/*
 * One popular merchant entry, with its picture, merchant name and merchant code.
 */
package com.caltatia.ttx.models;

/**
 * 热门商家
 */
public class HotMch {
    public String pic;

    public String mchName;

    public String mchCode;
}
