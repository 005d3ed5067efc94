/*
 * Inflates a header holding a rotating banner, a row of page indicators and a toggle image, and
 * fills the banner from a network request. The caller sets id and a CheckListener, then calls
 * refresh. refresh fetches BannerBean items with BannerApi(id); on an ok, non-empty result it
 * rebuilds the banner pages and adds one indicator view per page. It also wires banner clicks to
 * open XiangQingActivity or HuoDongActivity. Page changes recolour the indicators, and each tap on
 * the toggle flips isGezi, swaps its icon and reports the new value.
 */
package com.caltatia.ttx.shangcheng;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.widgets.ConvenientBanner;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.utils.MyCBViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

public class ShangchengHeader extends LinearLayout {
    private ConvenientBanner mBannerView;
    private LinearLayout mADIndicatorContainer;
    private ImageView iv_checkbox;
    /**
     * Starts false, so the first tap on the toggle switches it to true.
     */
    private boolean isGezi;
    private CheckListener checkListener;
    /**
     * Kept for starting activities from banner clicks; the goodsId branch casts it to
     * BaseActivity, so that branch needs a BaseActivity context.
     */
    private Context context;
    /**
     * Passed to BannerApi, so it must be set before refresh is called.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public interface CheckListener {
        void onCheck(boolean isGezi);
    }

    public ShangchengHeader(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public ShangchengHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public ShangchengHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // The layout is attached to this header itself, which is why the findViewById calls below
        // search this view.
        LayoutInflater.from(context).inflate(R.layout.shangchengtwo_header, this, true);
        this.mADIndicatorContainer = (LinearLayout) findViewById(R.id.mADIndicatorContainer);
        this.mBannerView = (ConvenientBanner) findViewById(R.id.mBannerView);
        iv_checkbox = (ImageView) findViewById(R.id.iv_checkbox);
        iv_checkbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and picks the matching icon: true shows icon_checkbox_2_new,
                // false shows icon_checkbox_1_new.
                if (isGezi) {
                    isGezi = false;
                    iv_checkbox.setImageDrawable(getResources().getDrawable(R.mipmap.icon_checkbox_1_new));
                } else {
                    isGezi = true;
                    iv_checkbox.setImageDrawable(getResources().getDrawable(R.mipmap.icon_checkbox_2_new));
                }
                // Called after every flip with the new value; checkListener must have been set
                // before the first tap.
                checkListener.onCheck(isGezi);
            }
        });
        this.mBannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the indicator whose index equals the selected page turns yellow: with 4
                // pages and page 2 selected, child 2 is yellow and children 0, 1 and 3 are white.
                // This relies on loadAD having added one indicator per page, in page order.
                int count = mADIndicatorContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View indicator = mADIndicatorContainer.getChildAt(i);
                    ImageView rb = (ImageView) indicator.findViewById(R.id.mIndicatorRadioButton);
                    rb.setImageResource(
                            i == position ? R.mipmap.icon_home_indicator_yellow_new : R.mipmap.icon_home_indicator_white_new);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void refresh(boolean fromCache) {
        // The flag is handed to loadAD unchanged.
        loadAD(fromCache);
    }

    private void loadAD(boolean fromCache) {
        Api<BasicListResult<BannerBean>> api = new BannerApi(id);

        api.buildAndExecJsonRequest(
                new HttpListener<BasicListResult<BannerBean>>() {
                    @Override
                    public void onSuccess(BasicListResult<BannerBean> bannerBeanBasicListResult, Response<BasicListResult<BannerBean>> response) {
                        // A result that is not ok only shows its message; the current banner and
                        // indicators stay as they were.
                        if (bannerBeanBasicListResult.isOk()) {
                            final List<BannerBean> list = new ArrayList<>();
                            // Copying the data into a new list means the click handler below reads
                            // this copy.
                            list.addAll(bannerBeanBasicListResult.data);
                            // An empty result returns here, before anything is removed, so the
                            // previous banner stays.
                            if (bannerBeanBasicListResult == null || list == null || list.isEmpty()) {
                                return;
                            }

                            // Old indicators are removed before new ones are added, so repeated
                            // refreshes do not stack them.
                            mADIndicatorContainer.removeAllViews();
                            mBannerView.setPages(new MyCBViewHolderCreator<BannerBean>(), list);
                            if (!mBannerView.isEmpty()) {
                                // Turning is started, with 5000 as its argument, only when the
                                // banner actually has pages.
                                mBannerView.startTurning(5000);
                                // One indicator per banner page, so child i matches page i in
                                // onPageSelected.
                                for (int i = 0; i < mBannerView.size(); i++) {
                                    View zhishi = View.inflate(getContext(),
                                            R.layout.widget_main_paged_mch_type_indicator, null);
                                    mADIndicatorContainer.addView(zhishi, ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                }
                                // The first page is the one shown first, so indicator 0 starts
                                // yellow; the others keep whatever image the indicator layout
                                // defines.
                                ImageView rb = (ImageView) mADIndicatorContainer.getChildAt(0).findViewById(
                                        R.id.mIndicatorRadioButton);
                                rb.setImageResource(R.mipmap.icon_home_indicator_yellow_new);
                                mBannerView.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // A jumpWay of 2 opens XiangQingActivity with goodsId
                                        // under "id"; any other value opens HuoDongActivity with
                                        // jumpValue under "url".
                                        if (list.get(position).jumpWay == 2) {
                                            Intent intent = new Intent();
                                            intent.putExtra("id", list.get(position).goodsId);
                                            intent.setClass((BaseActivity) context, XiangQingActivity.class);
                                            ((BaseActivity) context).startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(context, HuoDongActivity.class);
                                            intent.putExtra("url", list.get(position).jumpValue);
                                            context.startActivity(intent);
                                        }

                                    }
                                });
                            }
                        } else {
                            // The application context is used for the toast, so it does not depend
                            // on this view's context.
                            ToastUtils.show(getContext().getApplicationContext(), bannerBeanBasicListResult.message);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, Response<BasicListResult<BannerBean>> response) {
                        // A network failure shows HttpExceptionHandler's description and leaves
                        // the current banner in place.
                        ToastUtils.show(getContext().getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                        e.printStackTrace();
                    }
                }
        );
    }
}
