// Stand-in for the UnionPay payment plugin: billing stand-in, every payment is answered unpaid ("pay_result" = "cancel").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** startPay's answer when the plugin is there (the callers treat -1 and 2 as missing / too old). */
    public static final int PLUGIN_VALID = 0;

    /** The request code the plugin answers the calling activity with (the callers keep 1 and 105 for their own). */
    public static final int REQUEST_CODE = 10;

    /**
     * The payment screen is "shown" and the user leaves it: the calling activity gets onActivityResult on
     * the main looper with "pay_result" = "cancel".
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        final Activity activity = (Activity) context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", "cancel");
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return PLUGIN_VALID;
    }

    /** There is no plugin to install. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
