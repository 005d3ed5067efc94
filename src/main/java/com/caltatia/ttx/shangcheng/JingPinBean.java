package com.caltatia.ttx.shangcheng;

/***
 * 功能描述：首页精品返回Bean
 */
public class JingPinBean {

}
