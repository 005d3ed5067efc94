// Stand-in for the Umeng share service's SocializeConfig: keeps the platforms the app offers.
package com.umeng.socialize.bean;

public class SocializeConfig {

    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }
}
