package com.caltatia.ttx.models;

/**
 * 可跳转的条目(头条, 折扣): jumpWay 1 商家编码, 2 商品id, 3 网址, 4 抽奖, 5 限时折扣
 */
public class Jumper {
    public String name;

    public String pic;

    public long createTime;

    public int jumpWay;

    public String jumpValue;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public long getCreateTime() {
        return createTime;
    }
}
