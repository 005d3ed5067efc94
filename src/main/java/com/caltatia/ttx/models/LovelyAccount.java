/*
 * Serializable account record holding an amount as text and a recharge flag.
 */
package com.caltatia.ttx.models;

import java.io.Serializable;

/**
 * 爱心账户
 */
public class LovelyAccount implements Serializable {
    public String amount;

    public boolean recharge;
}
