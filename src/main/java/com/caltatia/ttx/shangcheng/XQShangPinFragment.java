/*
 * Shows one product's details. onCreateView binds the layout's views, embeds a details fragment
 * and wires the buy button, then loadData requests the product by id. On a successful reply the
 * result is stored in data and bindData fills the text fields, the deduction line and the image
 * banner. buy reads the same stored data to check that it has loaded, that stock is available and
 * where the current time falls in the sale window before it opens the purchase screen. setId has
 * to be called before the view is created, because loadData reads id at that point.
 */
package com.caltatia.ttx.shangcheng;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.CommodityBuyActivity_;
import com.caltatia.ttx.activities.ImagesActivity_;
import com.caltatia.ttx.activities.fragments.CommodityDetailsFragment;
import com.caltatia.ttx.activities.fragments.CommodityDetailsFragment_;
import com.caltatia.ttx.activities.widgets.ConvenientBanner;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.market.GetGoodsInfoApi;
import com.caltatia.ttx.utils.MyCBViewHolderCreator;

import java.util.Locale;

public class XQShangPinFragment extends Fragment {
    private ConvenientBanner mBannerView;
    private LinearLayout mADIndicatorContainer;
    private TextView tv_name;
    private TextView tv_money;
    private TextView tv_dikou;
    private TextView tv_yuanjia;
    private TextView tv_kuaidi;
    private TextView tv_xiaoliang;
    private TextView tv_guige;
    private LinearLayout mFragmentContainer;
    private CommodityDetailsFragment mCommodityDetailsFragment;
    private TextView tv_buy;
    private Commodity data;
    /**
     * Product id sent to the goods-info request. It is set only through setId, and nothing here
     * reads it from arguments or saved state.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qx_shangpin, container, false);
        mBannerView = (ConvenientBanner) view.findViewById(R.id.mBannerView);
        mADIndicatorContainer = (LinearLayout) view.findViewById(R.id.mADIndicatorContainer);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_money = (TextView) view.findViewById(R.id.tv_money);
        tv_dikou = (TextView) view.findViewById(R.id.tv_dikou);
        tv_yuanjia = (TextView) view.findViewById(R.id.tv_yuanjia);
        tv_kuaidi = (TextView) view.findViewById(R.id.tv_kuaidi);
        tv_xiaoliang = (TextView) view.findViewById(R.id.tv_xiaoliang);
        tv_guige = (TextView) view.findViewById(R.id.tv_guige);
        mFragmentContainer = (LinearLayout) view.findViewById(R.id.mFragmentContainer);
        tv_buy = (TextView) view.findViewById(R.id.tv_buy);

        // The details fragment is created and attached before loading starts, so bindData can pass
        // it the description image once the reply arrives.
        mCommodityDetailsFragment = CommodityDetailsFragment_.builder().build();
        ((BaseActivity) getActivity()).replaceSupportFragment(R.id.mFragmentContainer, mCommodityDetailsFragment);

        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        // The request is issued on every view creation, so recreating the view fetches the product
        // again.
        loadData();
        return view;
    }

    private void loadData() {
        Api<BasicResult<Commodity>> api = new GetGoodsInfoApi(id);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Commodity>>() {
            @Override
            public void onSuccess(BasicResult<Commodity> result, Response<BasicResult<Commodity>> response) {
                try {
                    // Only a reply that reports success replaces data, so a failed reply leaves
                    // any earlier product and its bound views in place.
                    if (result.isOk()) {
                        data = result.data;
                        bindData();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onEnd(Response<BasicResult<Commodity>> response) {

            }
        });
    }

    private void bindData() {
        // Guards against a successful reply that carried no product.
        if (data != null) {
            mCommodityDetailsFragment.setImage(data.picDesc);
            tv_name.setText(data.name);
            // With cashAmount 12.5, the two-decimal format gives "￥12.50元". The original-price
            // line below uses the same pattern.
            tv_money.setText(new SpannableString(String.format(Locale.getDefault(), "￥%.2f元", data.cashAmount)));
            // A freight of zero shows the free-shipping label. Any other value is printed as-is,
            // followed by 元.
            tv_kuaidi.setText(String.format("快递：%s", data.freight == 0 ? "包邮" : String.valueOf(data.freight) + "元"));
            tv_xiaoliang.setText(String.format(Locale.CHINA,"销量：%d件", data.salenum));

            tv_yuanjia.setText(new SpannableString(String.format(Locale.getDefault(), "原价 ￥%.2f元", data.originalPrice)));

            // payType chooses which amount the deduction line shows. Type 0 hides the line, and
            // any value outside 0–3 leaves its text unchanged.
            switch (data.payType) {
                case 0:
                    tv_dikou.setVisibility(View.GONE);
                    break;
                case 1:
                    tv_dikou.setText("抵扣：￥" + data.price);
                    break;
                case 2:
                    tv_dikou.setText("余额抵扣：￥" + data.balanceAmount);
                    break;
                case 3:
                    tv_dikou.setText("待回馈金额抵扣：￥" + data.expectAmount);
                    break;
            }
            // Banner pages come from the product's slide images, and the two indicator icons are
            // used for the inactive and active dots.
            mBannerView.setPages(new MyCBViewHolderCreator<>(), data.slideImage);
            mBannerView.setPageIndicator(new int[]{R.mipmap.icon_home_indicator_white_new, R.mipmap.icon_home_indicator_yellow_new});
            mBannerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping a page opens the full image viewer at that position, but only when
                    // there are slide images to show.
                    if (data.slideImage != null && !data.slideImage.isEmpty()) {
                        ImagesActivity_.intent(((BaseActivity) getActivity()).getCurrentContext())
                                .data(data.slideImage)
                                .position(position)
                                .start();
                    }
                }
            });
        }
    }

    /**
     * Runs when the buy button is tapped. It returns early if the product has not loaded yet,
     * because every later check reads fields of data.
     */
    private void buy() {
        // 商品信息尚未加载完成
        if (data == null) {
            return;
        }
        // An out-of-stock product shows a toast and never reaches the purchase screen, whatever
        // its sale times are.
        if (!data.inventoryFlag) {
            ToastUtils.show(getActivity().getApplicationContext(), "该商品暂时无货,看看其他商品吧~");
        } else if (data.endTime == 0) {
            // 普通商品
            CommodityBuyActivity_.intent(this).data(data).start();
            // The fade transition is applied right after the purchase activity is started, so that
            // launch animates instead of using the default.
            getActivity().overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
        } else {
            // 限时抢购
            if (data.nowTime < data.startTime) {
                // 未开始
                ToastUtils.show(getActivity().getApplicationContext(), "该限时抢购还未开始，看看其他限时折扣商品吧~");
            } else if (data.nowTime >= data.endTime) {
                // 已经结束
                CommodityBuyActivity_.intent(this).data(data).start();
                // With startTime 100, endTime 200 and nowTime 250, this branch is taken. Only a
                // sale that has not yet started is refused.
                getActivity().overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            } else {
                CommodityBuyActivity_.intent(this).data(data).start();
                getActivity().overridePendingTransition(R.anim.umeng_socialize_fade_in, R.anim.umeng_socialize_fade_out);
            }
        }
    }
}
