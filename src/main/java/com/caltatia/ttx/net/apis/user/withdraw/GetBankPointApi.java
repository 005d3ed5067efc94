/*
 * Describes a POST request that looks up bank points from a bank, a province and a point string,
 * expecting a BasicResult that wraps a BankPoint. Unlike the other requests here, its fields are
 * private and exposed through plain getters and setters.
 */
package com.caltatia.ttx.net.apis.user.withdraw;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.models.BankPoint;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpMethod(value = HttpMethods.Post)
@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/withdraw/bindBankcard/getBankPoint")
public class GetBankPointApi extends Api<BasicResult<BankPoint>> {

    private String bank;
    private String province;
    private String point;

    /**
     * All three values are set at construction; the setters below can replace any of them
     * afterwards.
     */
    public GetBankPointApi(String bank, String province, String point) {
        this.bank = bank;
        this.province = province;
        this.point = point;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

}
