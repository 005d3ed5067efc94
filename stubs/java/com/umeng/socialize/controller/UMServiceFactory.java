// Stand-in for the Umeng share service's UMServiceFactory: hands out the share service stand-in.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SocializeEntity;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor, RequestType requestType) {
        return new UMSocialService(new SocializeEntity(descriptor, requestType));
    }
}
