/*
 * Receives the outcome of a WeChat payment and hands it to the rest of the app. onCreate builds an
 * IWXAPI for the app id and passes it the launching intent, and the API calls back onResp. onResp
 * posts the response on the default EventBus and closes this screen. A later result sent to a
 * running instance arrives through onNewIntent and takes the same path.
 */
package com.caltatia.ttx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltatia.ttx.utils.ApiKeys;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ApiKeys.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent() calls return this result rather than the
        // one that first started the screen.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * The payment screens wait for the BaseResp in onEventMainThread.
     */
    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(resp);
        finish();
    }
}
