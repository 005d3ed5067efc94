/*
 * Describes the UTF-8 POST request that updates the bound bank card. It carries the same fields as
 * the bind request and expects a BasicResult of Object, so no specific payload type is parsed. Its
 * two constructors split the branch data the same way: one sets the bank point pair, the other the
 * bank branch, and the unused fields stay null.
 */
package com.caltatia.ttx.net.apis.user.withdraw;

import com.litesuits.http.annotation.HttpCharSet;
import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpCharSet("UTF-8")
@HttpMethod(value = HttpMethods.Post)
@HttpUri(value = "http://api.mall.example/app-api/3.0.2/user/withdraw/bindBankcard/update")
public class UpdateBankCardApi extends Api<BasicResult<Object>> {

    public int bankId;
    public String bankAccount;
    public String realName;
    public String bankPhone;
    public String bankAccountPro;
    public String identity;
    public String bankBranch;
    public String bankBranchNo;
    public String bankPoint;
    public String bankPointBranch;


    /**
     * Sets bankPoint and bankPointBranch but not bankBranch; bankBranchNo is the last parameter,
     * after the two point values.
     */
    public UpdateBankCardApi(int bankId, String bankAccount, String realName,
                           String bankPhone, String bankAccountPro, String identity,
                           String bankPoint, String bankPointBranch, String bankBranchNo) {
        this.bankId = bankId;
        this.bankAccount = bankAccount;
        this.realName = realName;
        this.bankPhone = bankPhone;
        this.bankAccountPro = bankAccountPro;
        this.identity = identity;
        this.bankPoint = bankPoint;
        this.bankPointBranch = bankPointBranch;
        this.bankBranchNo = bankBranchNo;
    }

    /**
     * Sets bankBranch and leaves bankPoint and bankPointBranch null.
     */
    public UpdateBankCardApi(int bankId, String bankAccount, String realName,
                           String bankPhone, String bankAccountPro, String identity,
                           String bankBranch, String bankBranchNo) {
        this.bankId = bankId;
        this.bankAccount = bankAccount;
        this.realName = realName;
        this.bankPhone = bankPhone;
        this.bankAccountPro = bankAccountPro;
        this.identity = identity;
        this.bankBranch = bankBranch;
        this.bankBranchNo = bankBranchNo;
    }
}
