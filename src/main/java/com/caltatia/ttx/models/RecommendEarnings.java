/*
 * Holds one referral-earnings record and presents it as a WalletDynamic row. The title is the
 * merchant name, the time is tranTime, and the money is tranAmount prefixed with +￥. totalAmount
 * and totalqueryAmount are only stored and take no part in the row.
 */
package com.caltatia.ttx.models;

import java.util.Locale;

public class RecommendEarnings implements WalletDynamic {
    public String tranTime;

    public String mchCode;

    public String mchName;

    public float tranAmount;

    public float totalAmount;

    public float totalqueryAmount;


    public String getTranTime() {
        return tranTime;
    }

    public void setTranTime(String tranTime) {
        this.tranTime = tranTime;
    }

    public String getMchCode() {
        return mchCode;
    }

    public void setMchCode(String mchCode) {
        this.mchCode = mchCode;
    }

    public String getMchName() {
        return mchName;
    }

    public void setMchName(String mchName) {
        this.mchName = mchName;
    }

    public float getTranAmount() {
        return tranAmount;
    }

    public void setTranAmount(float tranAmount) {
        this.tranAmount = tranAmount;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public float getTotalqueryAmount() {
        return totalqueryAmount;
    }

    public void setTotalqueryAmount(float totalqueryAmount) {
        this.totalqueryAmount = totalqueryAmount;
    }

    @Override
    public int getStatus() {
        // Fixed at -1, which lies outside the 0 to 4 states that WithdrawRecord maps to text.
        return -1;
    }

    @Override
    public String getTitle() {
        // The %s format turns a null mchName into the text "null" rather than throwing.
        return String.format("%s", mchName);
    }

    @Override
    public String getTime() {
        return tranTime;
    }

    @Override
    public String getMoney() {
        // Locale.CHINA fixes the decimal point, and the value is shown with two decimals; for
        // example, tranAmount 3.5f gives +￥3.50.
        return String.format(Locale.CHINA, "+￥%.2f", tranAmount);
    }
}
