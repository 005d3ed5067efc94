/*
 * Shows wallet records as four fragment pages in a ViewPager under a row of tabs, with an arrow
 * view that slides beneath the selected tab. A tab click and a page swipe both go through
 * moveArrow: the arrow animates from the adapter's selectedIndex to the new position, and when the
 * animation ends the pager is moved there if it is not already on that page. Each page selection
 * also tells that page's fragment to reload its data for the matching type. Nothing is set up
 * unless a user is logged in, and the defaultType extra can open the screen on page 2 or page 3.
 */
package com.caltatia.ttx.activities;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.fragments.WalletDynamicFragment;
import com.caltatia.ttx.activities.fragments.WalletDynamicFragment_;
import com.caltatia.ttx.models.UnreadMsgCountVo;
import com.caltatia.ttx.models.User;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_wallet_dynamic)
public class WalletDynamicActivity extends BaseActivity {
    /**
     * Moved only by TranslateAnimation in moveArrow; its layout position does not change, so
     * fillAfter is what keeps it under the selected tab.
     */
    @ViewById View mArrowMoverView;
    @ViewById LinearListView mTabListView;
    @ViewById View mTypeTabContainer;
    @ViewById ViewPager mViewPager;
    /**
     * Only BACK_CASH_EVERYDAY and WITHDRAW change the starting page; any other value, or null,
     * leaves the pager on page 0.
     */
    @Extra WalletDynamicFragment.Type defaultType;

    /**
     * Holds the tab titles and the selected index, which moveArrow uses as the arrow's start
     * position.
     */
    private TabAdapter typesAdapter = new TabAdapter();

    /**
     * Array order sets the page order, and it must match both the tab titles and the
     * position-to-type mapping in onPageSelected; instantiateItem swaps in the fragments the
     * fragment manager actually uses.
     */
    private WalletDynamicFragment[] mWalletDynamicFragments = new WalletDynamicFragment[]{
            WalletDynamicFragment_.builder().mType(WalletDynamicFragment.Type.BALANCE_PAY).build(),
            WalletDynamicFragment_.builder().mType(WalletDynamicFragment.Type.RECOMMEND_INCOME).build(),
            WalletDynamicFragment_.builder().mType(WalletDynamicFragment.Type.BACK_CASH_EVERYDAY).build(),
            WalletDynamicFragment_.builder().mType(WalletDynamicFragment.Type.WITHDRAW).build(),
    };

    @AfterViews
    public void init() {
        // When no user is logged in, only the toast is shown; the tabs and the pager get no
        // adapter and stay empty.
        if (!User.hasUserLogined()) {
            ToastUtils.show(getApplicationContext(), "请先登录!");
        } else {
            // The number of titles sets the arrow step, because moveArrow divides the screen width
            // by this count.
            List<String> types = Arrays.asList(getResources().getStringArray(R.array.wallet_dynamic_tabs));
            typesAdapter.addAll(types);
            mTabListView.setAdapter(typesAdapter);

            mTabListView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                @Override
                public void onItemClick(LinearListView parent, View view, int position, long id) {
                    // A click only animates the arrow; the pager changes page when the animation
                    // ends.
                    moveArrow(position);
                }
            });

            // Keeps pages within two positions of the current one built, so switching between
            // nearby tabs does not rebuild their views.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    WalletDynamicFragment.Type type;
                    // Any position above 2 falls through to WITHDRAW.
                    if (position == 0) {
                        type = WalletDynamicFragment.Type.BALANCE_PAY;
                    } else if (position == 1) {
                        type = WalletDynamicFragment.Type.RECOMMEND_INCOME;
                    } else if (position == 2) {
                        type = WalletDynamicFragment.Type.BACK_CASH_EVERYDAY;
                    } else {
                        type = WalletDynamicFragment.Type.WITHDRAW;
                    }
                    // After a tab click this runs a second time, because the animation's end
                    // handler changes the page; by then selectedIndex already equals position, so
                    // the second animation starts and ends at the same offset and does not move
                    // the arrow.
                    moveArrow(position);
                    // The page reloads on every selection, not just the first one.
                    mWalletDynamicFragments[position].loadData(true, type);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return mWalletDynamicFragments[position];
                }

                @Override
                public int getCount() {
                    return mWalletDynamicFragments.length;
                }

                // A recreated screen gets the pages the fragment manager restored, so onPageSelected
                // must load those, not the fresh ones made above.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    return mWalletDynamicFragments[position] = (WalletDynamicFragment) super.instantiateItem(container, position);
                }
            });
            // The pager starts on page 0, so only these two types need an explicit jump; the jump
            // fires onPageSelected, which moves the arrow and loads that page.
            if (defaultType == WalletDynamicFragment.Type.BACK_CASH_EVERYDAY) {
                mViewPager.setCurrentItem(2);
            } else if (defaultType == WalletDynamicFragment.Type.WITHDRAW) {
                mViewPager.setCurrentItem(3);
            }
        }
    }

    /**
     * Each tab is screen width divided by tab count wide; for example, 1080 px over 4 tabs gives
     * 270, so going from tab 1 to tab 3 slides the arrow's x offset from 270 to 810 over 200 ms.
     */
    private void moveArrow(final int endPosition) {
        int width = getScreenSize().widthPixels / typesAdapter.getCount();
        TranslateAnimation anim = new TranslateAnimation(typesAdapter.getSelectedIndex() * width,
                endPosition * width, 0, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a swipe the pager is already on endPosition, so this check stops it from
                // setting the same page again.
                if (mViewPager.getCurrentItem() != endPosition) {
                    mViewPager.setCurrentItem(endPosition);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Updated before the animation starts, so the next move begins from here and the tab
        // colours are redrawn for the new selection.
        typesAdapter.setSelectedIndex(endPosition);
        mArrowMoverView.startAnimation(anim);
    }

    public void notifyUnreadFlagRefresh() {
        // Rebuilding the tabs makes buildView read the unread counts again and show or hide the
        // flags.
        typesAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the tab titles, shows the selected tab in a darker colour, and shows an unread flag on
     * tabs 2 and 3.
     */
    public class TabAdapter extends BasicAdapter<String> {
        /**
         * Starts at 0 to match the pager's first page and the arrow's starting offset.
         */
        private int selectedIndex = 0;
        /**
         * Zero width with weight 1 gives every tab an equal share of the row, at MATCH_PARENT
         * height.
         */
        private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT) {{
            weight = 1f;
        }};

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public View buildView(int position, View convertView, ViewGroup parent, String data) {
            if (convertView == null) {
                convertView = inflater(parent, R.layout.tab_wallet_dynamic);
            }
            TextView mTabTextView = getViewFromViewHolder(convertView, R.id.mTabTextView);
            View mUnreadFlagImageView = getViewFromViewHolder(convertView, R.id.mUnreadFlagImageView);
            Resources res = parent.getResources();
            if (position == selectedIndex) {
                mTabTextView.setTextColor(res.getColor(R.color.text_color_424242));
            } else {
                mTabTextView.setTextColor(res.getColor(R.color.text_color_b4b4b4));
            }
            mTabTextView.setText(data);

            // Every bind of these two tabs reloads the user to read current feedback and withdraw
            // counts; all other positions hide the flag.
            if(position == 2) {//反馈消息提醒
                UnreadMsgCountVo unread = User.load().getUnreadMsgCountVo();
                if(unread.feedbackCount > 0) {
                    mUnreadFlagImageView.setVisibility(View.VISIBLE);
                } else {
                    mUnreadFlagImageView.setVisibility(View.GONE);
                }
            }else if(position == 3) {//提现消息提醒
                UnreadMsgCountVo unread = User.load().getUnreadMsgCountVo();
                if(unread.withdrawCount > 0) {
                    mUnreadFlagImageView.setVisibility(View.VISIBLE);
                } else {
                    mUnreadFlagImageView.setVisibility(View.GONE);
                }
            }else{
                mUnreadFlagImageView.setVisibility(View.GONE);
            }
            // Every tab shares this one params object, which spreads the tabs evenly across the
            // row.
            convertView.setLayoutParams(params);
            return convertView;
        }

    }
}
