package com.caltatia.ttx.shangcheng;

/***
 * 功能描述：首页精品api
 */
public class JingPinApi {
}
