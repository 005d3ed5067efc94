// Stand-in for the Umeng share service: takes the content and reports every share as not done (no share service here).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    /** Not 200: the share was not done. */
    public static final int STATUS_NOT_SHARED = 40000;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final List<UMediaObject> shareMedia = new ArrayList<>();
    private String appWebSite;
    private String shareContent;

    UMSocialService(SocializeEntity entity) {
        this.entity = entity;
    }

    public void setAppWebSite(String appWebSite) {
        this.appWebSite = appWebSite;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia.add(media);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Unlike the share service, which posts the set content and media to the platform, this sends
     * nothing: onStart then onComplete with STATUS_NOT_SHARED run together on the main looper.
     */
    public void postShare(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                    listener.onComplete(platform, STATUS_NOT_SHARED, entity);
                }
            }
        });
    }
}
