/*
 * Award record screen that sets its title, attaches an adapter and styles the list's dividers, but
 * keeps the list hidden. Nothing in this class fills the adapter or makes the list visible.
 */
package com.caltatia.ttx.activities;

import android.view.View;
import android.widget.ListView;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.SharkAwardAdapter;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_general_refresh)
public class SharkAwardRecordActivity extends BaseActivity {

    @ViewById
    WhiteTitleBar mTitleBar;
    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    ListView mListView;

    /**
     * Created with the activity, so it exists before init binds it to the list.
     */
    private SharkAwardAdapter adapter = new SharkAwardAdapter();

    @AfterViews
    public void init() {
        mTitleBar.setTitleText(R.string.award_record);

        // The list starts as GONE, so the empty adapter never shows on screen.
        mListView.setVisibility(View.GONE);
        mListView.setAdapter(adapter);
        mListView.setDividerHeight(1);
        mListView.setDivider(getResources().getDrawable(R.color.divider_c8d1db));
    }
}
