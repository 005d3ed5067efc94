/*
 * Pages a list of image URLs through a pager, using one zoomable PhotoView per URL. The views are
 * built in the constructor and kept in a list whose indexes match the URL list. instantiateItem
 * attaches the prebuilt view for a position and starts its Glide load; destroyItem only detaches
 * it, so the same view and tap listener come back with the page. clear drops both lists and
 * notifies the pager, after which getCount reports zero.
 */
package com.caltatia.ttx.activities.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.caltatia.ttx.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageAdapter extends PagerAdapter {
    private List<ImageView> views;
    private List<String> urls;

    public ImageAdapter(Context ctx, List<String> urls, PhotoViewAttacher.OnViewTapListener listener) {
        // The list is kept by reference, so clear() also empties the list the caller passed in.
        this.urls = urls;
        this.views = new ArrayList<>(urls.size());
        // Every view gets the same tap listener, so taps on any page go to one handler.
        for (int i = 0, j = urls.size(); i < j; i++) {
            PhotoView view = new PhotoView(ctx);
            view.setOnViewTapListener(listener);
            views.add(view);
        }
    }

    public void clear() {
        if (urls != null) {
            urls.clear();
            urls = null;
        }

        if (views != null) {
            views.clear();
            views = null;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means clear() has run, so the pager sees no pages.
        return views == null ? 0 : views.size();
    }

    /**
     * Every page reports itself gone, so after clear the pager removes the pages it shows.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reads a prebuilt view by index; the position must be below the URL count given to the
        // constructor.
        ImageView view = views.get(position);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Glide.with(container.getContext()).load(urls.get(position)).error(R.drawable.ic_default_2).placeholder(R.drawable.ic_default_2).into(view);

        return view;
    }

}
