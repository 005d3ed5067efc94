// Stand-in for the WeChat SDK's payment response, as the app's WXPayEntryActivity receives it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    /** The response type of a payment. */
    public static final int TYPE = 5;

    @Override
    public int getType() {
        return TYPE;
    }
}
