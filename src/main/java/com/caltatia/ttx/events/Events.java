/*
 * Enumerates the action values a BasicEvent can carry in its action field.
 */
package com.caltatia.ttx.events;

public enum Events {
    /**
     * 重新定位
     */
    DoLocation,

    /**
     * 定位失败
     */
    LocationFailed,

    /**
     * 定位成功
     */
    LocationSuccessful,

    /**
     * 收到推送消息
     */
    NewPush,

    /**
     * 刷新用户信息
     */
    RefreshUserInfo
}
