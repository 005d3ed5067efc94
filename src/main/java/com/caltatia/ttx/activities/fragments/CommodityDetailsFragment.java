/*
 * Stacks a product's description images vertically. Each image is stretched to full width, and its
 * height is scaled from the image's stated width and height. One LinearListView is built in code,
 * kept in a field and returned again on later view creations. setImage replaces the adapter's
 * items and refreshes the list. The height calculation needs the hosting activity to be a
 * BaseActivity.
 */
package com.caltatia.ttx.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Commodity;

import java.util.List;

import org.androidannotations.annotations.EFragment;

@EFragment
public class CommodityDetailsFragment extends BasicSupportFragment {

    /**
     * Kept across onCreateView calls, so the same view and adapter survive view recreation.
     */
    private LinearListView root;
    /**
     * Created with the fragment, so setImage works before the view exists. The data shows once
     * onCreateView attaches this adapter.
     */
    private DetailsAdapter adapter = new DetailsAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be added to a new one, so the cached root is
        // detached first.
        if (root != null) {
            ViewParent parent = root.getParent();
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(root);
            }
            return root;
        }
        root = new LinearListView(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setAdapter(adapter);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(params);
        // The 20 is in raw pixels, not dp.
        root.setPadding(0, 20, 0, 20);
        return root;
    }

    private class DetailsAdapter extends BasicAdapter<Commodity.DescPic> {

        @Override
        public View buildView(int position, View convertView, ViewGroup parent, Commodity.DescPic data) {
            ImageView view;
            if (convertView == null) {
                // New cells use FIT_XY, so the explicit height set below decides the aspect ratio
                // shown.
                view = new ImageView(parent.getContext());
                view.setAdjustViewBounds(true);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
            } else {
                view = (ImageView) convertView;
            }

            // Falls back to fresh params if the view has none, so height can always be assigned.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The height is recomputed on every bind, because a recycled view may have shown an
            // image with another ratio. The width stays MATCH_PARENT.
            params.height = calculateHeight(parent.getContext(), data.width, data.height);

            view.setLayoutParams(params);
            // The same drawable serves as placeholder and error image. Loading as a bitmap lets
            // the fade-in animation apply.
            Glide.with(parent.getContext()).load(data.url).asBitmap().placeholder(R.drawable.ic_default_nice_1)
                    .error(R.drawable.ic_default_nice_1).animate(R.anim.umeng_socialize_fade_in).into(view);
            return view;
        }

        /**
         * ctx must be a BaseActivity. The cast sits outside the try, so any other context throws
         * ClassCastException. For example, a 1080 px screen and a 750x1500 image give
         * 1080*1500/750 = 2160. A width of 0 throws ArithmeticException, which is caught, so
         * WRAP_CONTENT is returned. Integer division truncates.
         */
        private int calculateHeight(Context ctx, int originalWidth, int originalHeight) {
            BaseActivity mBaseActivity = (BaseActivity) ctx;
            DisplayMetrics mDisplayMetrics = mBaseActivity.getScreenSize();
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            try {
                // The multiplication comes before the division, so only the final result is
                // truncated. The int product wraps if it passes Integer.MAX_VALUE.
                height = mDisplayMetrics.widthPixels * originalHeight / originalWidth;
            } catch (Exception e) {
            }
            return height;
        }
    }

    public void setImage(List<Commodity.DescPic> data) {
        adapter.clear();
        // clear followed by addAll replaces the list instead of appending to it.
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
    }
}
