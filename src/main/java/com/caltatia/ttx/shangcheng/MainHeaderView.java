package com.caltatia.ttx.shangcheng;

/**
 * 首页头部视图
 */
public class MainHeaderView {
}
