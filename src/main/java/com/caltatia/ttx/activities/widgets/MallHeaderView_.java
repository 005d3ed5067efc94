package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltatia.ttx.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates R.layout.header_mall into this view, then binds the fields and click
 * handlers declared on MallHeaderView.
 */
public final class MallHeaderView_
    extends MallHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, since build() and the framework may both call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MallHeaderView_(Context context) {
        super(context);
        init_();
    }

    public MallHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MallHeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Use build() when creating this view in code. A plain constructor leaves it empty until
     * onFinishInflate runs.
     */
    public static MallHeaderView build(Context context) {
        MallHeaderView_ instance = new MallHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.header_mall, this);
            // Notified only after inflation, so the lookups in onViewChanged can find the
            // children.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * This class keeps no lists, so only listener registration happens here. The previous notifier
     * is restored afterwards for any outer view being built.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MallHeaderView build(Context context, AttributeSet attrs) {
        MallHeaderView_ instance = new MallHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MallHeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MallHeaderView_ instance = new MallHeaderView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field whose id is missing from the layout is left null.
        mTKHeadlineImageView = ((ImageView) hasViews.findViewById(R.id.mTKHeadlineImageView));
        mBrandFlagshipStoreGridView = ((GridView) hasViews.findViewById(R.id.mBrandFlagshipStoreGridView));
        mBrandFlagshipStoreContainer = hasViews.findViewById(R.id.mBrandFlagshipStoreContainer);
        mTKHeadlineButton = hasViews.findViewById(R.id.mTKHeadlineButton);
        mTKHeadlineTextView = ((TextView) hasViews.findViewById(R.id.mTKHeadlineTextView));
        mConditionLayout = ((ConditionLayout) hasViews.findViewById(R.id.mConditionLayout));
        mTimeLimitDiscountImageView = ((ImageView) hasViews.findViewById(R.id.mTimeLimitDiscountImageView));
        mCommodityTypeIndicatorContainer = ((LinearLayout) hasViews.findViewById(R.id.mCommodityTypeIndicatorContainer));
        mTKHeadline2TextView = ((TextView) hasViews.findViewById(R.id.mTKHeadline2TextView));
        mCommodityTypesContainer = ((ViewPager) hasViews.findViewById(R.id.mCommodityTypesContainer));
        {
            View view = hasViews.findViewById(R.id.mBrandFlagshipStoreMoreButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MallHeaderView_.this.onBrandFlagshipStoreMoreButtonClick();
                    }

                }
                );
            }
        }
        // Reuses the field bound above rather than looking the view up again, so clicks route to
        // onTKHeadlineClick with the clicked view.
        if (mTKHeadlineButton!= null) {
            mTKHeadlineButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MallHeaderView_.this.onTKHeadlineClick(view);
                }

            }
            );
        }
        // init() runs last, so it sees every field already bound.
        init();
    }

}
