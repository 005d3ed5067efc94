/*
 * Request for merchant trade categories, answered as a BasicListResult of Trade, a GoodsType
 * subclass that adds an icon getter.
 */
package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.GoodsType;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;

/**
 * 商家行业类型
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/mch/trades/get")
public class TradesApi extends Api<BasicListResult<TradesApi.Trade>> {

    /**
     * 行业: 与商品类型相同的 id, name, icon
     */
    public static class Trade extends GoodsType {

        /**
         * Both constructors just hand their arguments to GoodsType: one passes an id and a name,
         * the other only a name.
         */
        public Trade(String id, String name) {
            super(id, name);
        }

        public Trade(String name) {
            super(name);
        }

        public String getIcon() {
            return icon;
        }
    }
}
