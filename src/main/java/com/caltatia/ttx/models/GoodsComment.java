/*
 * Plain holder of a product comment's author nickname, time, spec text and content.
 */
package com.caltatia.ttx.models;

/**
 * 商品评论
 */
public class GoodsComment {
    public String userNickName;

    public String commentTime;

    public String specStr;

    public String content;
}
