/*
 * Shows one merchant passed in as an extra: it builds three tabs, each hosting a fragment, then
 * requests the full merchant details and the merchant's comments at the same time. When the
 * details arrive, `data` is replaced with the server copy and `initData` fills the name, the image
 * banner and the description fragment. The product and review fragments get their data only when
 * their tab is selected, 200 ms after the switch, from whatever `data.goods` and `comments` hold
 * at that moment. Tabs must exist before `initData` runs, because it looks up the description
 * fragment by tag.
 */
package com.caltatia.ttx.activities;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.fragments.MerchantCommoditiesFragment;
import com.caltatia.ttx.activities.fragments.MerchantCommoditiesFragment_;
import com.caltatia.ttx.activities.fragments.MerchantDescFragment;
import com.caltatia.ttx.activities.fragments.MerchantDescFragment_;
import com.caltatia.ttx.activities.fragments.MerchantReviewFragment;
import com.caltatia.ttx.activities.fragments.MerchantReviewFragment_;
import com.caltatia.ttx.activities.widgets.ConvenientBanner;
import com.caltatia.ttx.activities.widgets.WhiteTitleBar;
import com.caltatia.ttx.models.CommercialTenantComment;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicPagedListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.mch.CommentApi;
import com.caltatia.ttx.net.apis.mch.GetDetailsApi;
import com.caltatia.ttx.utils.MyCBViewHolderCreator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shop_details)
public class MerchantDetailsActivity extends BaseActivity {
    /**
     * Required input: `init` closes the screen when it is null. The details response replaces it,
     * so later tab switches and button clicks see the fetched copy.
     */
    @Extra
    Merchant data;
    @ViewById
    TextView mShopNameTextView;
    @ViewById
    WhiteTitleBar mTitleBar;
    @ViewById
    ConvenientBanner mBannerView;
    @ViewById
    FragmentTabHost mFragmentTabHost;

    /**
     * Stays null until `loadComment` succeeds. If the review tab is opened before then, the
     * fragment receives null.
     */
    private List<CommercialTenantComment> comments;

    /**
     * Each tag is used three ways: as the tab id, as the indicator text, and as the fragment tag
     * passed to `findV4FragmentByTag`. Index i pairs with `tabFragments[i]`.
     */
    private String[] tabTags = {"商家简介", "相关产品", "评价"};
    /**
     * The generated underscore subclasses are instantiated. The casts in the tab listener and in
     * `initData` rely on them extending the plain fragment classes.
     */
    private Class[] tabFragments = {MerchantDescFragment_.class, MerchantCommoditiesFragment_.class, MerchantReviewFragment_.class};

    @AfterViews
    public void init() {
        // Every request below needs `data.code`, so without the extra there is nothing to show.
        if (data == null) {
            finish();
        } else {
            // `setup` must run before any `addTab` call. Fragments are placed in the container
            // view given here.
            mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.mFragmentContainer);
            mFragmentTabHost.getTabWidget().setDividerDrawable(R.color.transparent);
            mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(final String tabId) {
                    // The 200 ms delay lets the newly selected tab's fragment be attached before
                    // it is looked up by tag. The first tab is not handled here, because
                    // `initData` fills it.
                    mFragmentTabHost.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tabId.equals(tabTags[1])) {
                                MerchantCommoditiesFragment merchantCommoditiesFragment = (MerchantCommoditiesFragment) findV4FragmentByTag(tabTags[1]);
                                merchantCommoditiesFragment.setCommodities(data.goods);
                            } else if (tabId.equals(tabTags[2])) {
                                MerchantReviewFragment merchantReviewFragment = (MerchantReviewFragment) findV4FragmentByTag(tabTags[2]);
                                merchantReviewFragment.setReviews(comments);
                            }
                        }
                    }, 200);
                }
            });

            for (int i = 0; i < tabTags.length; i++) {
                // One indicator view is inflated per tab. The text set on it is the same tag used
                // to find the fragment.
                View tab = getLayoutInflater().inflate(R.layout.tab_merchant, null);
                TextView mTabDesc = (TextView) tab.findViewById(R.id.mTabDesc);
                mTabDesc.setText(tabTags[i]);
                TabHost.TabSpec spec = mFragmentTabHost.newTabSpec(tabTags[i]).setIndicator(tab);
                mFragmentTabHost.addTab(spec, tabFragments[i], null);
            }
            // Both requests run independently, and their callbacks can arrive in either order.
            loadDetails();
            //加载评论
            loadComment();
        }
    }

    /**
     * Called only after a successful details response has replaced `data`. It assumes the first
     * tab's fragment already exists under its tag.
     */
    private void initData() {
        mShopNameTextView.setText(data.name);
        mBannerView.setPages(new MyCBViewHolderCreator(), data.getSlidePic());
        mBannerView.setPageIndicator(new int[]{R.mipmap.icon_home_indicator_white, R.mipmap.icon_home_indicator_yellow});
        // Pages advance automatically every 5000 ms.
        mBannerView.startTurning(5000);

        mBannerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Checks the raw `slidePic` list, not `getSlidePic()`, before opening the
                // full-screen viewer at the tapped position.
                if (data.slidePic == null || data.slidePic.isEmpty()) {
                    ToastUtils.show(getApplicationContext(), "没有要显示的图片");
                } else {
                    // Copied into an `ArrayList` so it can be handed to the generated intent
                    // builder.
                    ArrayList<String> urls = new ArrayList<String>(data.slidePic.size());
                    urls.addAll(data.slidePic);
                    ImagesActivity_.intent(getCurrentContext()).data(urls).position(position).start();
                }

            }
        });

        MerchantDescFragment merchantDescFragment = (MerchantDescFragment) findV4FragmentByTag(tabTags[0]);
        merchantDescFragment.updateMerchantData(data);
    }

    private void loadDetails() {
        Api<BasicResult<Merchant>> api = new GetDetailsApi(data.code);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Merchant>>() {
            @Override
            public void onSuccess(BasicResult<Merchant> result, Response<BasicResult<Merchant>> response) {
                // On a non-ok result `data` keeps the extra's copy and `initData` is never called,
                // so the name, banner and description stay unfilled.
                if (result.isOk()) {
                    data = result.data;
                    initData();
                } else {
                    ToastUtils.show(getApplicationContext(), "加载商铺详情失败");
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<Merchant>> response) {
                // A transport failure only shows the description from `HttpExceptionHandler`, and
                // the screen stays as it is.
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }
        });
    }

    @Click(R.id.mPayOnline)
    public void onPayOnlineClick(View v) {
        // Both this guard and the ones below only matter if `data` is null. `init` finishes the
        // activity in that case.
        if (data != null) {
            OnlinePayOfflineOrderActivity_.intent(this).data(data).start();
        }
    }

    public void onAllReviewClick(View v) {
        if (data != null) {
            MerchantReviewListActivity_.intent(this).data(data).start();
        }
    }

    public void onMoreCommodityClick(View v) {
        if (data != null) {
            // Passes only the merchant code, while the pay and review screens receive the whole
            // `Merchant`.
            CommodityInShopActivity_.intent(this).id(data.code).start();
        }
    }

    /**
     * 加载评论
     */
    public void loadComment() {
        // Keyed by the same merchant code as the details request.
        Api<BasicPagedListResult<CommercialTenantComment>> api = new CommentApi(data.code, 1, 5);
        api.buildAndExecJsonRequest(new HttpListener<BasicPagedListResult<CommercialTenantComment>>() {
            @Override
            public void onSuccess(BasicPagedListResult<CommercialTenantComment> result, Response<BasicPagedListResult<CommercialTenantComment>> response) {
                // A non-ok or empty result leaves `comments` unchanged. No failure handler is
                // supplied, so network errors are silent.
                if (result.isOk() && result.data != null) {
                    comments = result.data.data;
                }

            }
        });
    }


}
