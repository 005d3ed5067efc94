/*
 * Builds a FrameLayout holding a ViewPager with a row of indicator dots laid over its bottom
 * centre. setPages copies the items and installs a pager adapter that asks the holder creator for
 * a view per page; page changes update the dots and are passed on to an optional outside listener.
 * startTurning arms a self-reposting task that advances the page, and attaching and detaching the
 * view restart and cancel it. The dots need both setPages and setPageIndicator and work in either
 * order, since each call rebuilds them.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging banner: one page per item, made by the holder the creator returns. startTurning moves to
 * the next page at a fixed interval (after the last page it goes back to the first) while the view
 * is attached; setPageIndicator shows one dot per page at the bottom.
 */
public class ConvenientBanner extends FrameLayout {
    private ViewPager mViewPager;
    private LinearLayout mIndicatorContainer;
    /**
     * Never null; its size is the page count, the dot count and the modulus of auto turning.
     */
    private List<Object> mDatas = new ArrayList<Object>();
    /**
     * Two drawable ids, unselected then selected; null means no dots are drawn.
     */
    private int[] mPageIndicator;
    private OnItemClickListener mOnItemClickListener;
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    private long mTurningTime;
    /**
     * Set by startTurning; while true the task keeps rescheduling itself and reattaching resumes
     * it.
     */
    private boolean mTurning;

    private final Runnable mTurningTask = new Runnable() {
        @Override
        public void run() {
            // A single page or none has nothing to turn to, but the task still reschedules below,
            // so turning begins once more pages arrive.
            if (mTurning && mDatas.size() > 1) {
                // Wraps past the end: with 3 pages and page 2 shown, (2 + 1) % 3 gives 0.
                int next = (mViewPager.getCurrentItem() + 1) % mDatas.size();
                // The jump back to page 0 is made without scrolling animation; every other step
                // slides.
                mViewPager.setCurrentItem(next, next != 0);
            }
            if (mTurning) {
                postDelayed(this, mTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorContainer = new LinearLayout(context);
        mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 10 dp in pixels: at density 2.0 the dots sit 20 px above the bottom edge.
        params.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(mIndicatorContainer, params);
        // Registered once here, so every page change both refreshes the dots and reaches whatever
        // listener is set at that moment.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Replaces the pages with one per item of datas (a null list gives none) and shows the first.
     */
    public void setPages(final CBViewHolderCreator holderCreator, List<?> datas) {
        // Copied so later changes to the caller's list cannot make the adapter's count disagree
        // with what the pager has seen.
        mDatas = datas == null ? new ArrayList<Object>() : new ArrayList<Object>(datas);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The holder may be shared between pages, so each page is filled right after it is made.
                Holder holder = (Holder) holderCreator.createHolder();
                View view = holder.createView(container.getContext());
                holder.UpdateUI(container.getContext(), position, mDatas.get(position));
                // position is fixed when the page is made, so a click reports that page's index to
                // whichever click listener is set when the click happens.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are views themselves (see isViewFromObject), so the object given back here
                // is the view to remove.
                container.removeView((View) object);
            }
        });
        // The dot count must follow the new page count.
        buildIndicator();
    }

    /**
     * page_indicator[0] is the dot of the other pages, page_indicator[1] the dot of the shown page.
     */
    public void setPageIndicator(int[] page_indicator) {
        mPageIndicator = page_indicator;
        buildIndicator();
    }

    private void buildIndicator() {
        mIndicatorContainer.removeAllViews();
        if (mPageIndicator == null) {
            return;
        }
        // 3 dp on each side: at density 2.0 neighbouring dots are 12 px apart.
        int padding = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            mIndicatorContainer.addView(dot);
        }
        // Highlights the dot of the page the pager shows now.
        updateIndicator(mViewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        if (mPageIndicator == null) {
            return;
        }
        // Dot i gets mPageIndicator[1] when i equals position and mPageIndicator[0] otherwise, so
        // the array needs at least two entries.
        for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
            ((ImageView) mIndicatorContainer.getChildAt(i)).setImageResource(mPageIndicator[i == position ? 1 : 0]);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public void startTurning(long autoTurningTime) {
        // Cancels any pending turn first, so calling this again changes the interval without
        // running two tasks.
        removeCallbacks(mTurningTask);
        mTurningTime = autoTurningTime;
        mTurning = true;
        postDelayed(mTurningTask, autoTurningTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            // The earlier post was cancelled on detach, so turning restarts with a full interval.
            removeCallbacks(mTurningTask);
            postDelayed(mTurningTask, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the task from running and reposting while the view is off screen.
        removeCallbacks(mTurningTask);
        super.onDetachedFromWindow();
    }

    public boolean isEmpty() {
        return mDatas.isEmpty();
    }

    public int size() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }
}
