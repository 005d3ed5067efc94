/*
 * Merchant search request combining page, trade, city, zone, keyword and seqId, answered as a
 * BasicPagedListResult of Merchant.
 */
package com.caltatia.ttx.net.apis.mch;

import com.litesuits.http.annotation.HttpUri;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;

/**
 * 商家搜索
 */
@HttpUri("http://api.service.example/ttx-api/3.0.2/mch/search")
public class SearchApi extends Api<BasicPagedListResult<Merchant>> {

    public int pageNo;

    /**
     * 行业名称, "" 为全部
     */
    public String tradeName;

    public String city;

    public String zone;

    public String keyword;

    public String seqId;

    /**
     * Five of the six arguments are Strings, so swapping two of them still compiles; keep the
     * order pageNo, tradeName, city, zone, keyword, seqId.
     */
    public SearchApi(int pageNo, String tradeName, String city, String zone, String keyword, String seqId) {
        this.pageNo = pageNo;
        this.tradeName = tradeName;
        this.city = city;
        this.zone = zone;
        this.keyword = keyword;
        this.seqId = seqId;
    }
}
