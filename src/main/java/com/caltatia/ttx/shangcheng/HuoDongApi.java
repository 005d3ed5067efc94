package com.caltatia.ttx.shangcheng;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/***
 * 功能描述：活动接口
 */

@HttpUri("http://api.mall.example/ttx-api/3.0.2/activity/index/getGoodsActivity")
public class HuoDongApi extends Api<BasicListResult<HuoDongBean>>{
}
