/*
 * Request for the mall home page. Its BasicResult data is a Result holding three lists: flagship
 * CommoditySpace entries, plus headline entries and discount entries that are both typed as
 * Jumper.
 */
package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.CommoditySpace;
import com.caltatia.ttx.models.Jumper;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

import java.util.List;

/**
 * 商城首页: 品牌旗舰馆, 头条, 限时折扣
 */
@HttpUri(Api.basicUrl + "/shop/mallMain/get")
public class LoadMallMainApi extends Api<BasicResult<LoadMallMainApi.Result>> {

    public static class Result {

        public List<CommoditySpace> flagshipList;

        public List<Jumper> topLineList;

        /**
         * Discount items share the Jumper shape, so they carry the same name, picture, time and
         * jump fields as headlines.
         */
        public List<Jumper> discountProduct;

        public List<CommoditySpace> getFlagshipList() {
            return flagshipList;
        }

        public List<Jumper> getTopLineList() {
            return topLineList;
        }

        public List<Jumper> getDiscountProduct() {
            return discountProduct;
        }
    }
}
