// Stand-in for the Umeng share service's listeners: the post listener the app passes to postShare.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

    public interface SnsPostListener {
        void onStart();

        /** status 200 means shared; anything else means the share was not done. */
        void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity);
    }
}
