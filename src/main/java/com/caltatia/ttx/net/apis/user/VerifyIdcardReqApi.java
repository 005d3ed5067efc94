/*
 * POST request to the verifyIdcardReq endpoint. It carries an ID card number, a name and an image
 * address in public fields, and the reply is typed as a raw BasicResult.
 */
package com.caltatia.ttx.net.apis.user;

import com.litesuits.http.annotation.HttpMethod;
import com.litesuits.http.annotation.HttpUri;
import com.litesuits.http.request.param.HttpMethods;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;

@HttpMethod(HttpMethods.Post)
@HttpUri("http://api.service.example/ttx-api/3.0.2/user/verifyIdcardReq")
public class VerifyIdcardReqApi extends Api<BasicResult> {

    public String cardNo;// 身份证号

    public String idcardName;// 姓名

    public String idPhoto;// 图片地址

    /**
     * The constructor stores each argument as given, with no checks, so null or empty values pass
     * through unchanged.
     */
    public VerifyIdcardReqApi(String cardNo, String idcardName, String idPhoto) {
        this.cardNo = cardNo;
        this.idcardName = idcardName;
        this.idPhoto = idPhoto;
    }
}
