/*
 * Routes scanned QR code text to an in-app action. Only text wrapped in braces or brackets is
 * parsed as JSON, and only a parsed object containing qrCodeType goes on to type dispatch. Any
 * other content, or a parse error, ends in an "unrecognized" toast. A null context or empty text
 * returns silently.
 */
package com.caltatia.ttx.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.dalvanix.framework.common.JsonUtils;
import com.caltatia.ttx.activities.ScanPayActivity_;

public class QRCodeHandler {

    public static void handleQRCode(Context ctx, String qrCodeContent) {
        if(TextUtils.isEmpty(qrCodeContent) || ctx==null) return;
        // This is only a cheap shape check; real validation is the parse below, whose exceptions
        // fall through to the toast.
        if((qrCodeContent.startsWith("{") && qrCodeContent.endsWith("}")) || (qrCodeContent.startsWith("[") && qrCodeContent.endsWith("]"))) {
            try {
                JSONObject json = new JsonUtils().getGson().fromJson(qrCodeContent, JSONObject.class);
                if(json!=null && json.containsKey("qrCodeType")) {
                    handlerTTXQRCode(ctx, json);
                    return;
                }
            } catch (Exception e) {}
        }
        ToastUtils.show(ctx.getApplicationContext(), "该二维码无法识别!");
    }

    /**
     * Asks for confirmation before opening the address in an external browser; cancelling does
     * nothing.
     */
    private static void handlerWebsite(final Context ctx, final String website) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage("是否用浏览器打开该网址?");
        builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                ctx.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private static void handlerTTXQRCode(Context ctx, JSONObject json) {
        int qrCodeType = json.getIntValue("qrCodeType");
        // Type 1001 opens the scan-to-pay screen with the merchant code and amount from the JSON.
        // Other types are silently ignored, with no toast.
        if(qrCodeType == 1001) {
            ScanPayActivity_.intent(ctx)
                    .mchCode(json.getString("mchCode"))
                    .money(json.getString("tranAmount"))
                    .start();
        }
    }

}
