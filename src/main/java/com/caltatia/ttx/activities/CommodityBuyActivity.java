/*
 * Shows a purchase sheet for a commodity passed in as an extra, where the user picks spec values
 * and a quantity and then moves on to order confirmation. init fills the header from the extra and
 * plays a slide-in animation; when it ends, a blocking progress dialog appears and loadSpec
 * fetches the spec rows, whose onEnd chains loadCommodityData to refresh the commodity and dismiss
 * the dialog. Picking a value for every spec row triggers loadPriceBySpec, which reuses the same
 * dialog and writes priceId, price and inventoryFlag back into data. onBuyClick validates the
 * selections and login, routing through login and retrying when it returns RESULT_OK.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.widget.linearlistview.LinearListView;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.adapters.GoodsSpecAdapter;
import com.caltatia.ttx.activities.widgets.NumberView;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.GoodsSpec;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicListResult;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.market.GetGoodsInfoApi;
import com.caltatia.ttx.net.apis.market.GetGoodsPriceBySpecApi;
import com.caltatia.ttx.net.apis.market.GetGoodsSpecApi;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_buy_commodity)
public class CommodityBuyActivity extends BaseActivity implements NumberView.OnNumberChangedListener, GoodsSpecAdapter.OnGoodsSpecSelectedListener {

    /**
     * Shared mutable state: loadCommodityData replaces it with the server copy, loadPriceBySpec
     * writes price fields into it, updateDisplayText reads it, and onBuyClick passes it on to
     * confirmation.
     */
    @Extra
    Commodity data;
    @ViewById
    NumberView mNumberView;
    @ViewById
    ImageView mBackImageView;
    @ViewById
    TextView mCommodityNameTextView;
    @ViewById
    TextView mCommodityPriceTextView;
    @ViewById
    TextView mCommodityStoreTextView;
    @ViewById
    ImageView mCommodityLogoImageView;
    @ViewById
    LinearListView mSpecListContainer;
    @ViewById
    View root;
    @ViewById
    ScrollView mScrollView;
    @ViewById
    View mSpecListDivider;
    /**
     * Row i of this adapter matches index i of every selected-spec array; its specAttr becomes the
     * JSON key in loadPriceBySpec and the attribute name in onBuyClick.
     */
    private GoodsSpecAdapter mSpecAdapter = new GoodsSpecAdapter();
    /**
     * Created only at the end of the entry animation; loadPriceBySpec later calls show and dismiss
     * on this same instance.
     */
    private ProgressDialog mProgressDialog;

    @AfterViews
    public void init() {
        // Without the extra nothing else is set up and the screen closes at once.
        if (data == null) {
            ToastUtils.show(getApplicationContext(), "数据加载除了点问题!");
            finish();
        } else {
            Glide.with(this).load(data.coverImage).error(R.drawable.ic_default_2).placeholder(R.drawable.ic_default_2).into(mCommodityLogoImageView);
            mSpecAdapter.setOnGoodsSpecSelectedListener(this);
            mSpecListContainer.setAdapter(mSpecAdapter);
            mNumberView.setOnNumberChangedListener(this);
            updateDisplayText();
            mScrollView.smoothScrollTo(0, 0);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.umeng_socialize_slide_in_from_bottom);
            root.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Not cancelable, so the user waits until loadCommodityData's onEnd dismisses
                    // it after both requests.
                    mProgressDialog = ProgressDialog.show(getCurrentContext(), null, "请稍后", false, false);
                    loadSpec();
                    // Clears the finished animation from root.
                    root.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Example: price 12.5 shows as "￥12.50元"; freight 0 shows the free-shipping label, freight 8
     * shows "8元".
     */
    private void updateDisplayText() {
        mCommodityNameTextView.setText(data.name);
        mCommodityPriceTextView.setText(String.format("￥%.2f元", data.price));
        mCommodityStoreTextView.setText(String.format("邮费：%s", data.freight == 0 ? "包邮" : String.valueOf(data.freight) + "元"));
    }

    @Override
    public void finish() {
        super.finish();
        // Applies on every exit path, including the error paths that call finish.
        overridePendingTransition(R.anim.no_anim, R.anim.umeng_socialize_fade_out);
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void OnGoodsSpecSelected(String[] specs) {
        boolean hasNull = false;
        for (String str : specs) {
            if (str == null) {
                hasNull = true;
            }
        }
        if (!hasNull) {
            loadPriceBySpec(specs);
        }
    }

    @Override
    public void onNumberChanged(int number) {
        updateDisplayText();
    }

    private void loadSpec() {
        final Api<BasicListResult<GoodsSpec>> api = new GetGoodsSpecApi(data.id);
        api.buildAndExecJsonRequest(new HttpListener<BasicListResult<GoodsSpec>>() {
            @Override
            public void onSuccess(BasicListResult<GoodsSpec> basicListResult, Response<BasicListResult<GoodsSpec>> response) {
                // A non-OK spec response closes the screen after showing the server message.
                if (!basicListResult.isOk()) {
                    ToastUtils.show(getApplicationContext(), basicListResult.getMessage());
                    finish();
                } else {
                    List<GoodsSpec> specs = basicListResult.data;
                    // A null or empty list leaves the adapter empty, which onEnd turns into a
                    // hidden spec section.
                    if (specs != null && !specs.isEmpty()) {
                        mSpecAdapter.addAll(basicListResult.data);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicListResult<GoodsSpec>> response) {
                ToastUtils.show(getApplicationContext(), "未能加载到商品规格信息，请检查网络是否能正常使用!");
                finish();
            }

            @Override
            public void onEnd(Response<BasicListResult<GoodsSpec>> response) {
                loadCommodityData();
                if (mSpecAdapter.isEmpty()) {
                    mSpecListContainer.setVisibility(View.GONE);
                    mSpecListDivider.setVisibility(View.GONE);
                } else {
                    mSpecListContainer.setVisibility(View.VISIBLE);
                    mSpecListDivider.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void loadCommodityData() {
        // Its onEnd is the point where the dialog shown at the end of the animation is dismissed.
        Api<BasicResult<Commodity>> api = new GetGoodsInfoApi(data.id);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Commodity>>() {
            @Override
            public void onSuccess(BasicResult<Commodity> basicResult, Response<BasicResult<Commodity>> response) {
                // Any exception while applying the result is swallowed, leaving the previous text
                // on screen.
                try {
                    if (basicResult.isOk() && basicResult.data != null) {
                        data = basicResult.data;
                        updateDisplayText();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onEnd(Response<BasicResult<Commodity>> response) {
                try {
                    // Exceptions from dismiss are ignored.
                    mProgressDialog.dismiss();
                } catch (Exception e) {

                }
            }
        });
    }

    private void loadPriceBySpec(String[] specs) {
        JSONObject jsonSpecs = new JSONObject();
        // Example: rows with attrs "color" and "size" and picks "red" and "M" give {"id": id,
        // "specs": {"color": "red", "size": "M"}}; each index of specs must also be a valid
        // adapter row.
        for (int i = 0; i < specs.length; i++) {
            jsonSpecs.put(mSpecAdapter.getItem(i).specAttr, specs[i]);
        }
        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("id", data.id);
        jsonRequest.put("specs", jsonSpecs);
        mProgressDialog.show();
        Api<BasicResult<JSONObject>> api = new GetGoodsPriceBySpecApi(jsonRequest.toJSONString());
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<JSONObject>>() {
            @Override
            public void onSuccess(BasicResult<JSONObject> result, Response<BasicResult<JSONObject>> response) {
                if (result.isOk() && result.data != null) {
                    // An empty priceId means the chosen combination is out of stock: only a toast
                    // is shown and the previous price stays.
                    data.priceId = result.data.getString("priceId");
                    if (TextUtils.isEmpty(data.priceId)) {
                        ToastUtils.show(getApplicationContext(), "您所选规格的产品暂时无货!");
                    } else {
                        data.price = result.data.getFloat("price");
                        updateDisplayText();
                    }
                    // Stored whichever branch ran above, so it always reflects the latest
                    // response.
                    data.inventoryFlag = result.data.getBooleanValue("inventoryFlag");
                    mCommodityStoreTextView.setText(String.format("邮费：%s", data.freight == 0 ? "包邮" : String.valueOf(data.freight) + "元"));
                } else {
                    // On a bad result or network failure the selections are reset through
                    // initSelectedSpec so the user chooses again.
                    mSpecAdapter.initSelectedSpec();
                    ToastUtils.show(getApplicationContext(), "未能加载到所选规格的商品信息!");
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<JSONObject>> response) {
                mSpecAdapter.initSelectedSpec();
                ToastUtils.show(getApplicationContext(), "未能加载到所选规格的商品信息，请检查网络是否能正常使用!");

            }

            @Override
            public void onEnd(Response<BasicResult<JSONObject>> response) {
                // Dismisses after either outcome.
                mProgressDialog.dismiss();
            }
        });
    }

    public void onBuyClick(View v) {
        // Stays null for products without spec rows, so confirmation then receives a null
        // specType.
        String[] specType = null;
        if (!mSpecAdapter.isEmpty()) {
            // A null array means nothing was chosen; a null slot later names the missing attribute
            // in the toast.
            String[] specs = mSpecAdapter.getSelectedSpec();
            if (specs == null) {
                ToastUtils.show(getApplicationContext(), "请选择购买规格!");
                return;
            } else {
                for (int i = 0, j = specs.length; i < j; i++) {
                    if (specs[i] == null) {
                        ToastUtils.show(getApplicationContext(), "请选择" + mSpecAdapter.getItem(i).specAttr + "!");
                        return;
                    }
                }
                // Attribute names in row order, parallel to the selected values passed as spec.
                specType = new String[mSpecAdapter.getCount()];
                for (int i = 0, j = mSpecAdapter.getCount(); i < j; i++) {
                    specType[i] = mSpecAdapter.getItem(i).specAttr;
                }
            }
        }

        if (User.hasUserLogined()) {
            CommodityOrderConfirmActivity_.intent(this).data(data).specType(specType).spec(mSpecAdapter.getSelectedSpec()).buyNumber(mNumberView.getNumber()).start();
            // Finishes 300 ms after starting confirmation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        } else {
            // Request code 1 is the one onActivityResult checks to resume the purchase.
            LoginActivity_.intent(this).startForResult(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Retry the purchase once the login screen reports success
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Passes null because onBuyClick never reads its view; the call reruns all
                // validation before starting confirmation.
                onBuyClick(null);
            }
        }
    }

}
