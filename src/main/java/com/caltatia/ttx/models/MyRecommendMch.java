/*
 * Merchant code and name of a merchant the user recommended, both given to the constructor.
 */
package com.caltatia.ttx.models;

/**
 * 我推荐的商家
 */
public class MyRecommendMch {
    public String mchCode;

    public String mchName;

    public MyRecommendMch(String mchCode, String mchName) {
        this.mchCode = mchCode;
        this.mchName = mchName;
    }
}
