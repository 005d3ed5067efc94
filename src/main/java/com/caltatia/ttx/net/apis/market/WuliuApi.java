/*
 * Request for shipment tracking by logistics number and company code. The response is parsed
 * straight into Logistics, not wrapped in a BasicResult.
 */
package com.caltatia.ttx.net.apis.market;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Logistics;
import com.caltatia.ttx.net.Api;

/**
 * 物流信息
 */
@HttpUri(Api.basicUrl + "/shop/logistics/get")
public class WuliuApi extends Api<Logistics> {

    /**
     * 物流单号
     */
    public String logisticsNumber;

    /**
     * 物流公司编码
     */
    public String logisticsCompanyCode;

    /**
     * Both arguments are strings: the number comes first and the company code second.
     */
    public WuliuApi(String logisticsNumber, String logisticsCompanyCode) {
        this.logisticsNumber = logisticsNumber;
        this.logisticsCompanyCode = logisticsCompanyCode;
    }
}
