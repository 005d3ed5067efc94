package com.caltatia.ttx.shangcheng;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

/***
 * 功能描述：热搜接口
 */

@HttpUri("http://api.mall.example/ttx-api/3.0.2/search/hot/get")
public class ReSouApi extends Api<BasicResult<SearchBean>>{
}
