/*
 * Binds commodities into linear mall rows: a recommendation badge, cover image, name, postage,
 * sales count, price and an optional own-shop marker. Each field is set on every bind, including
 * the hidden cases, so a recycled row never shows a previous item's values.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Commodity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

/**
 * 商品展示的适配器
 */
public class MallAdapter extends BasicAdapter<Commodity> {
    @Override
    public View buildView(int position, View currentView, ViewGroup parent, Commodity data) {

        if (currentView == null) {
            currentView = inflater(parent, R.layout.item_commodity_linear_mall);
            // Scaling runs only when the row is first inflated; recycled rows were already scaled.
            AutoUtils.autoSize(currentView);
        }

        ImageView mIsRecommendCommodityImageView = getViewFromViewHolder(currentView, R.id.mIsRecommendCommodityImageView);
        if (data.isRecommend()) {
            mIsRecommendCommodityImageView.setImageResource(R.mipmap.icon_mall_recommend);
            mIsRecommendCommodityImageView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the drawable as well as hiding the badge leaves no icon behind in a
            // recycled row.
            mIsRecommendCommodityImageView.setImageDrawable(null);
            mIsRecommendCommodityImageView.setVisibility(View.GONE);
        }

        ImageView mCommodityLogoImageView = getViewFromViewHolder(currentView, R.id.mCommodityLogoImageView);
        // The default image serves as both placeholder and error image, and the application
        // context keeps the load free of the hosting screen.
        Glide.with(parent.getContext().getApplicationContext()).load(data.coverImage).error(R.drawable.ic_default_2).placeholder(R.drawable.ic_default_2).into(mCommodityLogoImageView);

        TextView mCommodityNameTextView = getViewFromViewHolder(currentView, R.id.mCommodityNameTextView);
        mCommodityNameTextView.setText(data.name);

        TextView mPostageTextView = getViewFromViewHolder(currentView, R.id.mPostageTextView);
        // Zero freight prints the free-postage label with no unit; any other value is printed with
        // String.valueOf and followed by the yuan unit.
        mPostageTextView.setText(String.format("邮费：%s%s", data.freight == 0 ? "包邮" : String.valueOf(data.freight), data.freight == 0 ? "" : "元"));

        TextView mSalesTextView = getViewFromViewHolder(currentView, R.id.mSalesTextView);
        // Sales count is printed as a whole number followed by the item unit.
        mSalesTextView.setText(String.format(Locale.CHINA, "销量：%d件", data.salenum));

        TextView mPriceTextView = getViewFromViewHolder(currentView, R.id.mPriceTextView);
        // The price always has two decimals, so 9.9 shows as ￥9.90.
        mPriceTextView.setText(String.format(Locale.CHINA, "￥%.2f", data.price));

        TextView mShopTypeTextView = getViewFromViewHolder(currentView, R.id.mShopTypeTextView);
        // The null check lets binding continue when the lookup finds no such view. When the view
        // is present, it shows only for items where isMine() is true.
        if (mShopTypeTextView != null) {
            mShopTypeTextView.setVisibility(data.isMine() ? View.VISIBLE : View.GONE);
        }

        return currentView;
    }
}
