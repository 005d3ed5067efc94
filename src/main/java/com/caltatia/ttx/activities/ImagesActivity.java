/*
 * Pages through the strings passed in the data extra in a swipeable pager, starting at the
 * position extra, and shows a one-based "current/total" counter above it. init builds the adapter
 * and wires up the pager. onPageSelected keeps the counter in step as the user swipes, and a tap
 * on any image closes the screen.
 */
package com.caltatia.ttx.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.ImageAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoViewAttacher;

@EActivity(R.layout.activity_images)
public class ImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @ViewById
    TextView mIndicatorTextView;
    @ViewById
    ViewPager mViewPager;

    @Extra
    ArrayList<String> data;
    @Extra
    int position = 0;

    private ImageAdapter adapter;

    @AfterViews
    public void init() {
        // A null or empty list closes the screen at once, before the counter, adapter or pager are
        // set up.
        if (data == null || data.isEmpty()) {
            ToastUtils.show(getApplicationContext(), "没有要显示的图片");
            finish();
            return;
        }

        mIndicatorTextView.setText(String.format("%d/%d", 1, data.size()));

        adapter = new ImageAdapter(this, data, new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        mViewPager.setAdapter(adapter);
        // The listener is added before setCurrentItem so that the jump to the start page also
        // updates the counter; with position 2 of 5 images the counter shows 3/5.
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (data != null) {
            data.clear();
            data = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mIndicatorTextView.setText(String.format("%d/%d", position + 1, data.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
