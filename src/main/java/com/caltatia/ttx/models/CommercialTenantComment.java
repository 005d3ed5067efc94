/*
 * Plain holder of a comment's time and text and the merchant's reply.
 */
package com.caltatia.ttx.models;

/**
 * 商家评论
 */
public class CommercialTenantComment {
    public String createTime;

    public String content;

    /**
     * 1: 商家已回复
     */
    public int replyFlag;

    public String replyContent;
}
