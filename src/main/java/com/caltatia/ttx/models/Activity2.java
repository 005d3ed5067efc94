/*
 * Serializable data holder, so a whole instance can be passed as an intent extra.
 */
package com.caltatia.ttx.models;

import java.io.Serializable;

/**
 * 发现页/首页的个性定制活动
 */
public class Activity2 implements Serializable {
    public String coverImg;

    public String name;

    /**
     * 活动详情
     */
    public String content;
}
