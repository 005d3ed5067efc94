package com.caltatia.ttx.net;

import java.util.List;

/**
 * data为列表的返回结果: {"code":0, "message":"", "data":[...]}
 */
public class BasicListResult<T> extends BasicResult<List<T>> {
}
