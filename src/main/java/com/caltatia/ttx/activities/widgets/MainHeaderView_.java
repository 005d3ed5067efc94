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

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates R.layout.item_main_page_1 into this view, then fills the fields and click
 * handlers declared on MainHeaderView.
 */
public final class MainHeaderView_
    extends MainHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice. build() calls onFinishInflate directly, and the framework
     * calls it again when this view is declared in XML.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MainHeaderView_(Context context) {
        super(context);
        init_();
    }

    public MainHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MainHeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Use build() when creating this view in code. A plain constructor leaves it empty until
     * onFinishInflate runs.
     */
    public static MainHeaderView build(Context context) {
        MainHeaderView_ instance = new MainHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_main_page_1, this);
            // Binding runs only after the layout's children exist. Notifying earlier would make
            // every lookup return null.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // super runs after binding, so the parent's onFinishInflate already sees the bound fields.
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier is swapped in only while registering. This instance registers with its own
        // notifier, and the previous one is restored for any outer view still being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The lists are created before any inflation because onViewChanged clears and fills them.
        mPopularMchImageViews = new ArrayList<ImageView>();
        mPopularMchNameTextViews = new ArrayList<TextView>();
        mPopularMchContainerViews = new ArrayList<View>();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MainHeaderView build(Context context, AttributeSet attrs) {
        MainHeaderView_ instance = new MainHeaderView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MainHeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MainHeaderView_ instance = new MainHeaderView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Cleared first so a repeated notification does not append duplicates. Each list keeps
        // first, second, third order, but a missing view is skipped, so later entries shift down
        // an index.
        mPopularMchImageViews.clear();
        mPopularMchNameTextViews.clear();
        mPopularMchContainerViews.clear();
        mMchTypesContainer = ((ViewPager) hasViews.findViewById(R.id.mMchTypesContainer));
        mADIndicatorContainer = ((LinearLayout) hasViews.findViewById(R.id.mADIndicatorContainer));
        mBannerView = ((ConvenientBanner) hasViews.findViewById(R.id.mBannerView));
        mPrivateCustomMadeGridView = ((GridView) hasViews.findViewById(R.id.mPrivateCustomMadeGridView));
        mConditionLayout = ((ConditionLayout) hasViews.findViewById(R.id.mConditionLayout));
        mPrivateCustomMadeContainer = ((LinearLayout) hasViews.findViewById(R.id.mPrivateCustomMadeContainer));
        mMchTypeIndicatorContainer = ((LinearLayout) hasViews.findViewById(R.id.mMchTypeIndicatorContainer));
        {
            ImageView view = ((ImageView) hasViews.findViewById(R.id.mFirstPopularMchImageView));
            if (view!= null) {
                mPopularMchImageViews.add(view);
            }
        }
        {
            ImageView view = ((ImageView) hasViews.findViewById(R.id.mSecondPopularMchImageView));
            if (view!= null) {
                mPopularMchImageViews.add(view);
            }
        }
        {
            ImageView view = ((ImageView) hasViews.findViewById(R.id.mThirdPopularMchImageView));
            if (view!= null) {
                mPopularMchImageViews.add(view);
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.mFirstPopularMchNameTextView));
            if (view!= null) {
                mPopularMchNameTextViews.add(view);
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.mSecondPopularMchNameTextView));
            if (view!= null) {
                mPopularMchNameTextViews.add(view);
            }
        }
        {
            TextView view = ((TextView) hasViews.findViewById(R.id.mThirdPopularMchNameTextView));
            if (view!= null) {
                mPopularMchNameTextViews.add(view);
            }
        }
        {
            View view = (hasViews.findViewById(R.id.mFirstPopularMchContainer));
            if (view!= null) {
                mPopularMchContainerViews.add(view);
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MainHeaderView_.this.onPopularMchClick(view);
                    }

                }
                );
            }
        }
        {
            View view = (hasViews.findViewById(R.id.mSecondPopularMchContainer));
            if (view!= null) {
                mPopularMchContainerViews.add(view);
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MainHeaderView_.this.onPopularMchClick(view);
                    }

                }
                );
            }
        }
        {
            View view = (hasViews.findViewById(R.id.mThirdPopularMchContainer));
            if (view!= null) {
                mPopularMchContainerViews.add(view);
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MainHeaderView_.this.onPopularMchClick(view);
                    }

                }
                );
            }
        }
        {
            View view = (hasViews.findViewById(R.id.mTTXShopContainer));
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        MainHeaderView_.this.onShopClick();
                    }

                }
                );
            }
        }
        // init() runs last, so it sees every field and list already filled.
        init();
    }

}
