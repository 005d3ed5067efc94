/*
 * Shows one Activity2 passed in as an intent extra: its name as the page title and as text, its
 * cover picture loaded by Glide, and its content. The screen closes at once when no such extra
 * arrived.
 */
package com.caltatia.ttx.activities;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.TitleBar;
import com.caltatia.ttx.models.Activity2;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 个性定制活动详情: the activity's picture, name and content.
 */
@EActivity(R.layout.activity_activity2_details)
public class Activity2DetailsActivity extends BaseActivity {
    /**
     * Filled from the launching intent by AndroidAnnotations before init runs; Activity2 being
     * Serializable lets it travel as an extra.
     */
    @Extra
    Activity2 data;

    @ViewById
    TitleBar mTitleBar;
    @ViewById
    ImageView mActivityImageView;
    @ViewById
    TextView mActivityNameTextView, mActivityContentTextView;

    @AfterViews
    public void init() {
        // Nothing to show without an activity.
        if (data == null) {
            finish();
            // Returning here keeps the lines below from reading fields of a null data.
            return;
        }
        mTitleBar.setTitleText(data.name);
        // The same default image covers loading, a failed load and a null cover URL.
        Glide.with(this).load(data.coverImg)
                .placeholder(R.drawable.ic_default_2).error(R.drawable.ic_default_2).fallback(R.drawable.ic_default_2)
                .into(mActivityImageView);
        mActivityNameTextView.setText(data.name);
        mActivityContentTextView.setText(data.content);
    }
}
