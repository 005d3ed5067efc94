/*
 * Plain data holder: a cover image URL string and a seqId, as public fields.
 */
package com.caltatia.ttx.models;

/**
 * 首页活动
 */
public class Activity {
    public String coverImg;

    public String seqId;
}
