/*
 * Holds the WeChat app ID and secret that UMShare passes to both WeChat handlers.
 */
package com.caltatia.ttx.utils;

public class ApiKeys {
    //  微信分配开放平台ID
    public final static String WX_APP_ID = "YOUR_WX_APP_ID";
    //  微信开发平台App Secret
    public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
}
