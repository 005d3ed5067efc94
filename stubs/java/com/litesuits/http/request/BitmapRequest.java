// Replacement for lite-http's BitmapRequest: written from the app's callers.
package com.litesuits.http.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.litesuits.http.response.InternalResponse;

/**
 * The result is the body decoded as an image (null when it is not one).
 */
public class BitmapRequest extends AbstractRequest<Bitmap> {

    public BitmapRequest(String url) {
        super(url);
    }

    @Override
    public Bitmap parse(byte[] body, String charSet, InternalResponse<Bitmap> response) {
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }
}
