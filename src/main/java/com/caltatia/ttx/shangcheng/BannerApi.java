/*
 * Describes the mall banner request by its endpoint annotation; a successful response is parsed
 * into a list of BannerBean items.
 */
package com.caltatia.ttx.shangcheng;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/***
 * 功能描述： 获取商城广告栏接口
 */

@HttpUri("http://api.mall.example/ttx-api/3.0.2/activity/index/getActivity")
public class BannerApi extends Api<BasicListResult<BannerBean>>{

    private String categoryId;
    public BannerApi(String categoryId) {
        this.categoryId = categoryId;
    }
}
