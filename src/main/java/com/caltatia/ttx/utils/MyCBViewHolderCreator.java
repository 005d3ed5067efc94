/*
 * Supplies the banner's page views: one class acts as both the holder factory and the holder,
 * showing each banner item as a center-cropped image. createHolder makes a fresh instance for each
 * page. createView creates that instance's ImageView, and UpdateUI later loads into it through
 * Glide. UpdateUI therefore depends on createView having run first on the same instance.
 */
package com.caltatia.ttx.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.caltatia.ttx.R;

public class MyCBViewHolderCreator<T> implements CBViewHolderCreator<Holder<T>>,Holder<T> {

    private ImageView imageView;
    /**
     * When true, Glide is bound to the application context instead of the page's context.
     */
    private boolean useApplicationContext = false;

    public MyCBViewHolderCreator() {}

    public MyCBViewHolderCreator(boolean useApplicationContext) {
        this.useApplicationContext = useApplicationContext;
    }

    @Override
    public Holder<T> createHolder() {
        // One holder per page, each with its own image view.
        return new MyCBViewHolderCreator<T>(useApplicationContext);
    }

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, final int position, T data) {
        // The null case shows the default drawable. An ObjectBannerImageUrl loads its own URL, and
        // any other object loads its toString(). Load exceptions are swallowed, leaving the image
        // view as it was.
        if(useApplicationContext) context = context.getApplicationContext();
        if(data == null) {
            try {
                Glide.with(context).load(R.drawable.ic_default_1).asBitmap().placeholder(R.drawable.ic_default_1).error(R.drawable.ic_default_1).animate(R.anim.umeng_socialize_fade_in).into(imageView);
            } catch (Exception e) {}
        }
        else if(data instanceof ObjectBannerImageUrl) {
            try {
                Glide.with(context).load(((ObjectBannerImageUrl) data).getBannerImageUrl()).asBitmap().placeholder(R.drawable.ic_default_1).error(R.drawable.ic_default_1).animate(R.anim.umeng_socialize_fade_in).into(imageView);
            } catch (Exception e) {}
        }
        else {
            try {
                Glide.with(context).load(data.toString()).asBitmap().placeholder(R.drawable.ic_default_1).error(R.drawable.ic_default_1).animate(R.anim.umeng_socialize_fade_in).into(imageView);
            } catch (Exception e) {}
        }
    }

    /**
     * Lets banner data objects supply their image URL directly instead of relying on toString().
     */
    public static interface ObjectBannerImageUrl {
        String getBannerImageUrl();
    }

}
