/*
 * Holds distinct int request codes numbered 100 through 108 with no gaps; the values only serve to
 * tell requests apart, so a new entry needs a value not already used, such as 109.
 */
package com.caltatia.ttx.events;

/**
 * 请求码
 */
public class RequestCodes {
    //请求选择地址
    public static final int REQUEST_CHOICE_ADDRESS = 100;
    //跳转搜索
    public static final int REQUEST_SEARCH = 101;
    //跳转扫一扫
    public static final int REQUEST_SCAN_QR_CODE = 102;
    public static final int REQUEST_REVIEW = 103;
    //返回登录结果
    public static final int REQUEST_LOGIN = 104;
    //跳转支付
    public static final int REQUEST_PAY = 105;
    //实名认证手动输入
    public static final int REQUEST_CERTIFICATION_MANUAL = 106;
    //选择证件
    public static final int REQUEST_SELECT_CERTIFICATE = 107;
    //反面
    public static final int REQUEST_SELECT_CERTIFICATE_REVERSE = 108;
}
