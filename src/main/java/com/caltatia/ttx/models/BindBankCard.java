package com.caltatia.ttx.models;

/**
 * 已绑定的银行卡
 */
public class BindBankCard extends Bank {
}
