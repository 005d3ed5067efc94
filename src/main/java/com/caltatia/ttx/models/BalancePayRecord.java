/*
 * Adapts a balance payment to WalletDynamic: the channel doubles as the status, and the amount is
 * shown as money spent.
 */
package com.caltatia.ttx.models;

import java.util.Locale;

/**
 * 余额支付记录, 在钱包动态中通过WalletDynamic显示
 */
public class BalancePayRecord implements WalletDynamic {
    /**
     * 2: 商城商品, 其他: 商家
     */
    public int channel;

    public String goodsName;

    public String mchName;

    public String tranTime;

    public float tranAmount;

    @Override
    public int getStatus() {
        return channel;
    }

    @Override
    public String getTitle() {
        return channel == 2 ? goodsName : mchName;
    }

    @Override
    public String getTime() {
        return tranTime;
    }

    @Override
    public String getMoney() {
        // Two decimals with a leading minus: tranAmount 12.5 becomes -￥12.50.
        return String.format(Locale.CHINA, "-￥%.2f", tranAmount);
    }
}
