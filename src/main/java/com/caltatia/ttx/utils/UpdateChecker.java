/*
 * Asks the server for the newest version and tells the listener whether an update is needed. The
 * server's version and the running app's version name are compared numerically, dot-separated
 * segment by segment. Any failure leads to onNoUpdate: a failed request, an unsuccessful result,
 * missing data or an unparsable segment. A null listener is tolerated.
 */
package com.caltatia.ttx.utils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.caltatia.ttx.Application;
import com.caltatia.ttx.models.Version;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.pub.CheckUpdateApi;

public class UpdateChecker {

    public static final void checkUpdate(final OnCheckUpdateListener listener) {
        Api<BasicResult<Version>> api = new CheckUpdateApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Version>>() {
            @Override
            public void onSuccess(BasicResult<Version> result, Response<BasicResult<Version>> response) {
                if(result != null && result.isOk() && result.data!=null) {
                    try {
                        String[] currentVersion = Application.instance.getVersionName().split("\\.");
                        String[] newestVersion = result.data.newVersion.split("\\.");
                        int compare = 0;
                        // Missing segments count as 0 and the loop stops at the first difference.
                        // For example, 1.2 against newest 1.10 gives 10 > 2, so an update is
                        // needed. 1.2 against 1.2.0 compares equal, so none is.
                        for (int i = 0; compare == 0 && i < Math.max(currentVersion.length, newestVersion.length); i++) {
                            compare = Integer.compare(i < newestVersion.length ? Integer.parseInt(newestVersion[i]) : 0,
                                    i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0);
                        }
                        if(compare <= 0) {
                            if(listener != null) listener.onNoUpdate();
                        } else {
                            if(listener != null) listener.onNeedUpdate(result.data);
                        }
                        // The return skips the fallback below. The fallback is reached only when
                        // the result is unusable or parsing throws.
                        return;
                    } catch (Exception e) {}
                }
                if(listener != null) listener.onNoUpdate();
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<Version>> response) {
                if(listener != null) listener.onNoUpdate();
            }
        });
    }

    /**
     * onNoUpdate defaults to doing nothing, so callers must implement only onNeedUpdate.
     */
    public static abstract class OnCheckUpdateListener {

        public void onNoUpdate() {}

        public abstract void onNeedUpdate(Version version);

    }
}
