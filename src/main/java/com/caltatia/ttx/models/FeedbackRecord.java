/*
 * Adapts a daily cashback entry to WalletDynamic with status -1, a fixed title and the amount
 * shown as income.
 */
package com.caltatia.ttx.models;

import java.util.Locale;

/**
 * 平台每日返现记录, 在钱包动态中通过WalletDynamic显示
 */
public class FeedbackRecord implements WalletDynamic {
    public String tranTime;

    public float tranAmount;

    @Override
    public int getStatus() {
        return -1;
    }

    @Override
    public String getTitle() {
        return "平台返现";
    }

    @Override
    public String getTime() {
        return tranTime;
    }

    @Override
    public String getMoney() {
        // A leading plus and two decimals: tranAmount 3 becomes +￥3.00.
        return String.format(Locale.CHINA, "+￥%.2f", tranAmount);
    }
}
