// Stand-in for the Umeng share service's UMImage: the picture to share (a resource, a bitmap or a file path).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {

    private int resId;
    private Bitmap bitmap;
    private String path;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, String path) {
        this.path = path;
    }
}
