/*
 * Shows one commodity received as an extra: a banner of slide images, the price, postage, review,
 * sales and stock lines, the extra pay-type lines and, for a time-limited sale, a ticking
 * countdown. init wires the scroll listener, pull-to-refresh and the detail fragment, then binds
 * the extra at once. onResume and every pull re-fetch the commodity by id and rebind it. The data
 * field is the shared state: loadData replaces it, and the countdown and the buy click read and
 * advance its nowTime.
 */
package com.caltatia.ttx.activities;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.widget.MyScrollView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.fragments.CommodityDetailsFragment;
import com.caltatia.ttx.activities.fragments.CommodityDetailsFragment_;
import com.caltatia.ttx.activities.widgets.ConvenientBanner;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.market.GetGoodsInfoApi;
import com.caltatia.ttx.utils.MyCBViewHolderCreator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_community_details)
public class CommodityDetailsActivity extends BaseActivity {
    /**
     * Required: init finishes the activity when it is null, so the other methods dereference it
     * without checks.
     */
    @Extra
    Commodity data;

    @ViewById
    ConvenientBanner mBannerView;
    @ViewById
    TextView mPriceTextView, mPriceOldTextView;
    @ViewById
    TextView mCommodityNameTextView, mPostageTextView;
    @ViewById
    TextView mReviewNumberTextView, mSalesTextView, mStoreTextView, mReviewNumberTextView1, mSalesTextView1, mStoreTextView1;
    private CommodityDetailsFragment mCommodityDetailsFragment;

    @ViewById
    PtrClassicFrameLayout mRefreshView;
    @ViewById
    View mFragmentContainer;
    @ViewById
    View root, mTitleContainer;
    @ViewById
    MyScrollView mScrollView;
    @ViewById
    TextView mBuyButton, mTimeLimitDiscountStateTextView, mRushToPurchaseTimeTextView;
    @ViewById
    View mOtherPayTypeContainerView, mTopContainer, mRushToPurchaseTimeContainer;

    @ViewById
    TextView mPayType1TextView, mPayType2TextView;
    @ViewById
    TextView mShopTypeTextView;
    @ViewById
    View mtab1, mtab2;

    @AfterViews
    public void init() {
        if (data == null) {
            finish();
            return;
        }

        mScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The title bar fades from transparent to opaque white while the top container
                // scrolls away, e.g. height 600 and scrollY 300 give scale 0.5 and alpha 127.5,
                // cast to 127; the clamps cover overscroll and scrolling past the container.
                int height = mTopContainer.getHeight();
                float scale = (float) mScrollView.getScrollY() / height;
                float alpha = (255 * scale);
                if (alpha < 0) {
                    alpha = 0;
                }
                if (alpha > 255) {
                    alpha = 255;
                }
                mTitleContainer.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));//int alpha, int red, int green, int blue

                // mtab1 appears once the top container has scrolled far enough to sit under the
                // title bar, i.e. scrollY reaches top height minus title height.
                if (mScrollView.getScrollY() >= mTopContainer.getHeight() - mTitleContainer.getHeight()) {
                    mtab1.setVisibility(View.VISIBLE);
                } else {
                    mtab1.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Hidden at start because no scroll event fires until the user scrolls.
        mtab1.setVisibility(View.INVISIBLE);

        mRefreshView.setLastUpdateTimeHeaderRelateObject(this);
        mRefreshView.setEnabledNextPtrAtOnce(true);
        mRefreshView.disableWhenHorizontalMove(true);
        mRefreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
        // The fragment must exist before bindData runs, since bindData passes it the description
        // images.
        mCommodityDetailsFragment = CommodityDetailsFragment_.builder().build();
        replaceSupportFragment(R.id.mFragmentContainer, mCommodityDetailsFragment);

        bindData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen as well as the first show, so the commodity is
        // re-fetched each time.
        loadData();
    }

    private void loadData() {
        Api<BasicResult<Commodity>> api = new GetGoodsInfoApi(data.id);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Commodity>>() {
            @Override
            public void onSuccess(BasicResult<Commodity> result, Response<BasicResult<Commodity>> response) {
                try {
                    // A not-ok result leaves the previous data and views as they are; anything
                    // thrown while binding is caught here.
                    if (result.isOk()) {
                        data = result.data;
                        bindData();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onEnd(Response<BasicResult<Commodity>> response) {
                // Closes the pull-to-refresh header whether the request succeeded or failed.
                mRefreshView.refreshComplete();
            }
        });
    }

    private void bindData() {
        if (data != null) {
            mCommodityDetailsFragment.setImage(data.picDesc);

            mCommodityNameTextView.setText(data.name);

            // For price 12.5 the text is "￥12.50元"; the spans make the currency sign and the
            // trailing 元 (index length-1) 12dp and the digits between them 17dp.
            SpannableString msp = new SpannableString(String.format(Locale.getDefault(), "￥%.2f元", data.price));
            msp.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(17, true), 1, msp.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            msp.setSpan(new AbsoluteSizeSpan(12, true), msp.length() - 1, msp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mPriceTextView.setText(msp);


            // A freight of 0 shows free shipping; any other value is shown followed by 元.
            mPostageTextView.setText(String.format("快递：%s", data.freight == 0 ? "包邮" : String.valueOf(data.freight) + "元"));

            // Each counter is written to both the plain view and its "1" twin so the two copies
            // stay equal.
            mReviewNumberTextView.setText(String.format(Locale.CHINA, "累积评价（%s）", data.totalCommentCount));
            mReviewNumberTextView1.setText(String.format(Locale.CHINA, "累积评价（%s）", data.totalCommentCount));

            mSalesTextView.setText(String.format(Locale.CHINA, "销量：%d件", data.salenum));
            mSalesTextView1.setText(String.format(Locale.CHINA, "销量：%d件", data.salenum));

            mStoreTextView.setText(String.format(Locale.CHINA, "库存：%s", data.inventoryFlag ? "有货" : "无货"));
            mStoreTextView1.setText(String.format(Locale.CHINA, "库存：%s", data.inventoryFlag ? "有货" : "无货"));


            // The banner is rebuilt from the current slide images on every bind.
            mBannerView.setPages(new MyCBViewHolderCreator<>(), data.slideImage);
            mBannerView.setPageIndicator(new int[]{R.mipmap.icon_home_indicator_white, R.mipmap.icon_home_indicator_yellow});
            mBannerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The listener reads the field at click time, so it follows the most recently
                    // loaded commodity.
                    if (data.slideImage != null && !data.slideImage.isEmpty()) {
                        ImagesActivity_.intent(getCurrentContext()).data(data.slideImage).position(position).start();
                    }
                }
            });

            // Only goodsType 2 shows the struck-through original price and the countdown; every
            // other type hides both.
            if (data.goodsType != 2) {
                mPriceOldTextView.setVisibility(View.GONE);
                mRushToPurchaseTimeContainer.setVisibility(View.GONE);
            } else {
                mRushToPurchaseTimeContainer.setVisibility(View.VISIBLE);
                mPriceOldTextView.setVisibility(View.VISIBLE);
                mPriceOldTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mPriceOldTextView.setText(String.format(Locale.getDefault(), "￥%.2f元", data.originalPrice));

                // the tag marks a countdown that is already running
                if (mRushToPurchaseTimeTextView.getTag() == null) {
                    // The empty-string tag marks a running ticker, so the repeated binds from
                    // onResume and refresh never start a second one; every exit path resets it to
                    // null so a later bind can start again.
                    mRushToPurchaseTimeTextView.setTag("");
                    mRushToPurchaseTimeTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Stops ticking once the activity is destroyed.
                            if (isActivityDestroyed()) {
                                mRushToPurchaseTimeTextView.setTag(null);
                                return;
                            }
                            // The clock is the server-sent nowTime advanced 1000 ms per tick, not
                            // the device clock; a reload replaces data and so resyncs it, and
                            // since the runnable reads the field each tick it follows the new
                            // commodity.
                            if (data.nowTime < data.startTime) {
                                // kk in Android's DateFormat is the hour of day counted 1 to 24.
                                mRushToPurchaseTimeTextView.setText(String.format(Locale.getDefault(), "%s开始", DateFormat.format("yyyy-MM-dd kk:mm:ss", data.startTime)));
                                mTimeLimitDiscountStateTextView.setText("限时抢购还未开始");
                                data.nowTime += 1000;
                                mRushToPurchaseTimeTextView.postDelayed(this, 1000);
                            } else if (data.nowTime < data.endTime) {
                                mTimeLimitDiscountStateTextView.setText("限时抢购中");
                                mRushToPurchaseTimeTextView.setText(getResidueTime(data.nowTime, data.endTime));
                                data.nowTime += 1000;
                                mRushToPurchaseTimeTextView.postDelayed(this, 1000);
                            } else {
                                mRushToPurchaseTimeTextView.setText("");
                                mTimeLimitDiscountStateTextView.setText("限时抢购已结束");
                                mRushToPurchaseTimeTextView.setTag(null);
                            }
                        }
                    });
                }
            }

            // payType 0 hides the extra lines; 1 shows only the by_wechat line; 2 shows balance
            // then by_wechat; 3 shows by_back_to with expectAmount then by_wechat; any other value
            // shows the container with its previous text.
            if (data.payType == 0) {
                mOtherPayTypeContainerView.setVisibility(View.GONE);
            } else {
                mOtherPayTypeContainerView.setVisibility(View.VISIBLE);
                if (data.payType == 1) {
                    mPayType1TextView.setText(getString(R.string.commodity_pay_money_by_wechat, data.cashAmount));
                    mPayType2TextView.setText("");
                } else if (data.payType == 2) {
                    mPayType1TextView.setText(getString(R.string.commodity_pay_money_by_balance, data.balanceAmount));
                    mPayType2TextView.setText(getString(R.string.commodity_pay_money_by_wechat, data.cashAmount));
                } else if (data.payType == 3) {
                    mPayType1TextView.setText(getString(R.string.commodity_pay_money_by_back_to, data.expectAmount));
                    mPayType2TextView.setText(getString(R.string.commodity_pay_money_by_wechat, data.cashAmount));
                }
            }
        }
    }

    /**
     * The local Merchant shadows the field, hence this.data; only its code is filled before
     * opening the merchant details.
     */
    public void onGotoShopClick(View v) {
        Merchant data = new Merchant();
        data.code = this.data.getMchCode();
        MerchantDetailsActivity_.intent(this).data(data).start();
    }

    /**
     * Out of stock only shows a toast. endTime 0 means no timed sale, so buying opens directly.
     * Otherwise a sale that has not yet started shows a toast, and a sale that is running or has
     * ended opens the buy page.
     */
    public void onBuyClick(View v) {
        if (!data.inventoryFlag) {
            ToastUtils.show(getApplicationContext(), "该商品暂时无货,看看其他商品吧~");
            return;
        }

        if (data.endTime == 0) {
            CommodityBuyActivity_.intent(this).data(data).start();
            // Fades into the buy page and scrolls this page back to the top for the return.
            overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            mScrollView.smoothScrollTo(0, 0);
            return;
        }

        if (data.nowTime < data.startTime) {
            ToastUtils.show(getApplicationContext(), "该限时抢购还未开始，看看其他限时折扣商品吧~");
        } else if (data.nowTime < data.endTime) {
            CommodityBuyActivity_.intent(this).data(data).start();
            overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            mScrollView.smoothScrollTo(0, 0);
        } else {
            CommodityBuyActivity_.intent(this).data(data).start();
            overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            mScrollView.smoothScrollTo(0, 0);
        }
    }

    @Click({R.id.mReviewEntranceContainerView, R.id.mReviewEntranceContainerView1})
    public void onReviewClick() {
        CommodityReviewsActivity_.intent(this).id(data.id).start();
    }

    /**
     * Example: a gap of 90,061,000 ms is 90061 s, giving 1 day, remainder 3661 gives 1 hour, 61
     * gives 1 minute and 1 second, "还剩1天1时1分1秒结束"; a gap under one second truncates to 0 and gives
     * the ended text.
     */
    private String getResidueTime(long nowTime, long endTime) {
        long residueTime = (endTime - nowTime) / 1000;
        String s;
        if (residueTime < 1) {
            s = "已结束";
        } else {
            long day = residueTime / 86400;
            residueTime %= 86400;
            long hour = residueTime / 3600;
            residueTime %= 3600;
            long minute = residueTime / 60;
            residueTime %= 60;
            s = String.format(Locale.getDefault(), "还剩%d天%d时%d分%d秒结束", day, hour, minute, residueTime);
        }

        return s;
    }
}
