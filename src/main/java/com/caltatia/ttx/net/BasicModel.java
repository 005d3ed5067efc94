/*
 * Supplies a request path, dropping one leading slash, so "/shop/x" is stored as "shop/x".
 */
package com.caltatia.ttx.net;

import com.litesuits.http.request.param.HttpParamModel;

/**
 * 自定义请求数据模型
 * <p/>
 * <br/><br/>只要在自定义数据模型中，提供了获取路径的方法，就会优先使用最终获取到的路径
 */
public class BasicModel implements HttpParamModel {
    private String path = null;

    public BasicModel(String path) {
        // A null path leaves path null; the library then falls back to the annotation.
        if (path == null) return;
        if (path.startsWith("/")) {
            path = path.replaceFirst("/", "");
        }
        this.path = path;
    }

    /**
     * 重写该方法，动态设置请求路径<br/>
     * 该方法会被框架调用，如果没有该方法，走默认的注解方法。<br/>
     */
    public String getPath() {
        return path;
    }
}
