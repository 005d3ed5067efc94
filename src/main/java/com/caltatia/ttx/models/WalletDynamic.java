/*
 * Common view of a wallet list row: a status code, a title, a time and money text.
 */
package com.caltatia.ttx.models;

public interface WalletDynamic {
    public int getStatus();

    public String getTitle();

    public String getTime();

    public String getMoney();
}
