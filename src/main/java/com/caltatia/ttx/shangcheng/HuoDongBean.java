/*
 * Public fields for one activity entry: its ids, placement, type, picture, link, sort order and
 * jump value.
 */
package com.caltatia.ttx.shangcheng;

/***
 * 功能描述：活动APi的返回数据
 */
public class HuoDongBean {

    public String id;
    public String goodsActivityId;
    public int position;
    public int type;
    public String pic;
    public String url;
    public int sort;
    public String jumpValue;
}
