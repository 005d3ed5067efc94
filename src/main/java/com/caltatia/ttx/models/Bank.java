/*
 * Bank card data, Serializable so it can travel as an intent extra, with two checks derived from
 * its fields.
 */
package com.caltatia.ttx.models;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 银行卡(银行及已绑定卡的信息)
 */
public class Bank implements Serializable {
    public int bankId;

    public String bankName;

    public String bankAccount;

    /**
     * 开户省份
     */
    public String bankAccountPro;

    /**
     * 手动填写的开户支行
     */
    public String bankBranch;

    /**
     * 联行号
     */
    public String bankBranchNo;

    /**
     * 网点
     */
    public String bankPoint;

    /**
     * 网点下的支行
     */
    public String bankPointBranch;

    public String realName;

    public String bankPhone;

    public String identity;

    /**
     * 提现费率, 为0时收取固定手续费
     */
    public double withdrawRate;

    public String withdrawRateDesc;

    public Bank() {
    }

    /**
     * Leaves the account, branch and owner fields null and withdrawRate 0.
     */
    public Bank(int bankId, String bankName) {
        this.bankId = bankId;
        this.bankName = bankName;
    }

    public boolean isBankBranchEmpty() {
        // True only when both the typed branch and the branch picked under a point are null or
        // empty; either one alone counts as a branch.
        return TextUtils.isEmpty(bankBranch) && TextUtils.isEmpty(bankPointBranch);
    }

    /**
     * 是否农业银行
     */
    public boolean isNYYH() {
        return bankId == 2;
    }
}
