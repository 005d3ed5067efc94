/*
 * Shows the user's orders in three swipeable pages (all, complete, waiting to be taken) under a
 * tab strip with a sliding arrow. The tab adapter's selected index keeps tabs and pages in step. A
 * tab tap and a page swipe both go through moveArrow, which records the new index and animates the
 * arrow; when the animation ends, the pager switches to that index if it is not already there. The
 * type extra picks the starting page as its value minus one.
 */
package com.caltatia.ttx.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.MerchantTypesAdapter;
import com.caltatia.ttx.activities.fragments.MyOrdersFragment;
import com.caltatia.ttx.activities.fragments.MyOrdersFragment_;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_order)
public class MyOrdersActivity extends BaseActivity {

    @ViewById
    LinearListView mTabListView;
    @ViewById
    ViewPager mViewPager;
    @ViewById
    View mArrowMoverView;

    @Extra
    Type type = Type.All;

    private MerchantTypesAdapter typesAdapter = new MerchantTypesAdapter();

    /**
     * Created once with the activity and returned by getItem, so update() reaches the same
     * instances the pager shows. The array order matches the Type values minus one.
     */
    private MyOrdersFragment[] fragments = new MyOrdersFragment[] {
            MyOrdersFragment_.builder().mType(Type.All).build(),
            MyOrdersFragment_.builder().mType(Type.Complete).build(),
            MyOrdersFragment_.builder().mType(Type.WaitToTakeOver).build()
    };

    /**
     * Reloads all three pages.
     */
    public void update() {
        fragments[0].update();
        fragments[1].update();
        fragments[2].update();
    }

    @AfterViews
    public void init() {
        // Tab labels come from a resource array, and their count also sets the width of each tab
        // slot for the arrow.
        List<String> tabData  = Arrays.asList(getResources().getStringArray(R.array.order_types));
        typesAdapter.addAll(tabData);
        mTabListView.setAdapter(typesAdapter);
        mTabListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                // A tap only moves the arrow here; the page change follows in the animation
                // listener.
                moveArrow(position);
            }
        });

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        mViewPager.setPageMargin(1);
        mViewPager.setPageMarginDrawable(R.color.divider_c8d1db);
        // A limit of 3 with three pages keeps every page alive, so none is destroyed and rebuilt
        // when swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // After a swipe the pager is already on this position, so the end-of-animation
                // check finds nothing to change.
                moveArrow(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each tab is an equal share of the screen width; 1080 px over 3 tabs gives 360 px. An
        // empty tab array would divide by zero here.
        int xDis = getScreenSize().widthPixels / typesAdapter.getCount();
        // Type values are 1-based and pager indices 0-based. WaitToTakeOver (3) opens page 2 and
        // scrolls the arrow view by 2 × 360 = 720 px.
        mViewPager.setCurrentItem(type.value - 1);
        mArrowMoverView.scrollBy(xDis * (type.value - 1), 0);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Checking first avoids re-selecting the current page, which is the case after a
            // swipe.
            if(mViewPager.getCurrentItem()!= typesAdapter.getSelectedIndex()) {
                mViewPager.setCurrentItem(typesAdapter.getSelectedIndex());
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void moveArrow(int endPosition) {
        int xDis = getScreenSize().widthPixels / typesAdapter.getCount();
        // Starts from the previously selected tab, so the index is read before it is updated
        // below. Tab 0 to tab 2 on a 1080 px screen animates from 0 to 720 px.
        TranslateAnimation animation = new TranslateAnimation(typesAdapter.getSelectedIndex() * xDis, endPosition * xDis,
                0, 0);
        animation.setInterpolator(new LinearInterpolator());
        // A view animation does not move the view itself, so fillAfter keeps the arrow drawn at
        // the end position.
        animation.setFillAfter(true);
        animation.setDuration(200);
        animation.setAnimationListener(animationListener);
        // Stored before the animation starts, so onAnimationEnd reads the target index.
        typesAdapter.setSelectedIndex(endPosition);
        mArrowMoverView.startAnimation(animation);
    }

    /**
     * Order kinds; value is the 1-based tab position.
     */
    public enum Type {
        All(1),
        Complete(2),
        /**
         * 待接单
         * */
        WaitToTakeOver(3);
        public int value;
        Type(int v) {
            value = v;
        }
    }
}
