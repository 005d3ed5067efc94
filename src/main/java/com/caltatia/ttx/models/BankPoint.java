/*
 * Plain holder of two string arrays exposed as public fields.
 */
package com.caltatia.ttx.models;

/**
 * 银行网点(points)及网点下的支行(childs)
 */
public class BankPoint {
    public String[] points;

    public String[] childs;
}
