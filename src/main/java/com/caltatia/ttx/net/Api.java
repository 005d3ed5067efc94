/*
 * Base request model for the app's HTTP calls, run through the LiteHttp client held by
 * GeneralApplication.instance. Subclasses name their endpoint with @HttpUri built from basicUrl
 * and carry request data in fields, while the constructor fills token and appVersion. A caller
 * builds a subclass and then calls one build method, which starts an asynchronous execution and
 * returns at once. The doJsonRequest overloads all end in the four-argument form, which defaults
 * to GET and CacheMode.NetOnly.
 */
package com.caltatia.ttx.net;

import com.litesuits.http.data.TypeToken;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.JsonRequest;
import com.litesuits.http.request.StringRequest;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.CacheMode;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.request.param.HttpRichParamModel;
import com.litesuits.http.request.query.ModelQueryBuilder;
import com.litesuits.http.request.query.SimpleQueryBuilder;
import com.dalvanix.framework.context.GeneralApplication;
import com.caltatia.ttx.Application;
import com.caltatia.ttx.models.User;

/**
 * 所有的请求都要继承{@link Api}或者继承已继承{@link Api}的子类
 * <p/>
 * 使用{@link Api}来完成网络请求
 */
public class Api<T> extends HttpRichParamModel<T> {

    /**
     * 接口的版本
     */
    public static final String apiVersion = "3.0.2";
    public static final String basicUrl = "http://api.mall.example/mall-api/" + apiVersion;// 基本请求路径, 不修改的时候尽量不要从其他地方写死
    public String token = ""; // 一般的请求都需要这个token
    public String deviceType = "android";// 设备的平台类型
    public String appVersion = ""; // 当前app的版本
    public int pageSize = GeneralApplication.PAGE_SIZE; // 每次翻页的显示条数
    public int retryTime = 3; // 请求失败重试次数

    /**
     * 常量
     */
    public static final String PASSWORD_SALT = "SV245HYJH";//加密盐

    public Api() {
        // Read once at construction, so a login or logout after the object is built doesn't change
        // the token it sends; with no logged-in user it stays empty.
        token = User.hasUserLogined() ? User.load().getToken() : "";
        // When Application.instance is null, appVersion stays the empty string instead of
        // throwing.
        appVersion = Application.instance == null ? "" : String.valueOf(Application.instance.getVersionCode());
    }

    /**
     * Executes this model itself as the request, so no cache mode or retry count is set here; the
     * listener is stored on the model.
     */
    public AbstractRequest buildAndExecJsonRequest(HttpListener<T> listener) {
        setHttpListener(listener);
        return GeneralApplication.instance.getLiteHttp().executeAsync(this);
    }

    /**
     * Get方式请求的JSON请求
     *
     * @param listener
     * @param type
     * @return
     */
    public AbstractRequest doJsonRequest(HttpListener<T> listener, TypeToken type) {
        return doJsonRequest(listener, type, HttpMethods.Get);
    }

    /**
     * 指定请求方式的JSON请求
     *
     * @param listener
     * @param type
     * @param method
     * @return
     */
    public AbstractRequest doJsonRequest(HttpListener<T> listener, TypeToken type, HttpMethods method) {
        return doJsonRequest(listener, type, method, CacheMode.NetOnly);
    }

    /**
     * 仅仅支持Get方式的请求
     *
     * @param listener 结果监听器
     * @param type     结果类型
     * @param cache    缓存方式, 当为{@link CacheMode#NetOnly}的时候将不被用到
     * @return
     */
    public AbstractRequest doJsonRequest(HttpListener<T> listener, TypeToken type, CacheMode cache) {
        return doJsonRequest(listener, type, HttpMethods.Get, cache);
    }

    /**
     * 构造出一个JSON form的请求
     *
     * @param listener
     * @param type
     * @param method
     * @param cacheMode
     * @return
     */
    public AbstractRequest doJsonRequest(HttpListener<T> listener, TypeToken type, HttpMethods method,
                                         CacheMode cacheMode) {
        AbstractRequest request = new JsonRequest<T>(this, type);
        request.setHttpListener(listener);
        request.setMethod(method);
        request.setCacheMode(cacheMode);
        // retryTime reaches the library only through this method; the other two build methods
        // leave the request's retry setting alone.
        request.setMaxRetryTimes(retryTime);
        GeneralApplication.instance.getLiteHttp().executeAsync(request);
        return request;
    }

    /**
     * 当请求返回结果为非json的时候, 请使用String
     *
     * @param listener
     * @return
     */
    public AbstractRequest buildAndExecStringRequest(HttpListener<String> listener) {
        // Wraps this model in a StringRequest, so the listener gets the response as a String
        // rather than a parsed T.
        StringRequest request = new StringRequest(this);

        request.setHttpListener(listener);
        GeneralApplication.instance.getLiteHttp().executeAsync(request);
        return request;
    }

    @Override
    protected ModelQueryBuilder createQueryBuilder() {
        // 序列化QueryString和Body中的参数为字符串
        return new SimpleQueryBuilder();
    }

    /**
     * buildPrimaryPairSafely(this) reads the name/value pairs from this model, so a POST
     * subclass's fields, such as orderId, end up in the form body.
     */
    @Override
    protected HttpBody createHttpBody() {
        // 构造出默认的表单提交实例
        return new UrlEncodedFormBody(getModelQueryBuilder().buildPrimaryPairSafely(this));
    }

}
