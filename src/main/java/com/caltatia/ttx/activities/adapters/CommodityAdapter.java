/*
 * Binds product rows in one of two layouts chosen by pinterest. Each row shows a recommend badge,
 * a Glide-loaded cover image, the name, postage, sales count, price, and an optional shop-type
 * label. In pinterest mode the image height follows the item's aspect ratio for a two-column
 * width, and the price is styled with size spans.
 */
package com.caltatia.ttx.activities.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Commodity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class CommodityAdapter extends BasicAdapter<Commodity> {
    /**
     * True selects item_commodity with aspect-ratio image heights and a spanned price; false
     * selects item_commodity_linear, scaled by AutoUtils, with a plain price.
     */
    private boolean pinterest = false;

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Commodity data) {
        // Both branches inflate a new view on every call, so convertView is never reused.
        if (pinterest) {
            convertView = inflater(parent, R.layout.item_commodity);
        } else {
            convertView = inflater(parent, R.layout.item_commodity_linear);
            AutoUtils.autoSize(convertView);
        }
        {
            ImageView mIsRecommendCommodityImageView = getViewFromViewHolder(convertView, R.id.mIsRecommendCommodityImageView);
            if (data.isRecommend()) {
                mIsRecommendCommodityImageView.setImageResource(R.mipmap.icon_mall_recommend);
                mIsRecommendCommodityImageView.setVisibility(View.VISIBLE);
            } else {
                mIsRecommendCommodityImageView.setImageDrawable(null);
                mIsRecommendCommodityImageView.setVisibility(View.GONE);
            }
        }
        {
            ImageView mCommodityLogoImageView = getViewFromViewHolder(convertView, R.id.mCommodityLogoImageView);
            if (pinterest) {
                ViewGroup.LayoutParams params = mCommodityLogoImageView.getLayoutParams();
                // Only the height is set; the width comes from the layout.
                params.height = calculateHeight(parent.getContext(), data.width, data.height);
                mCommodityLogoImageView.setLayoutParams(params);
            }
            // Uses the application context, so the load is tied to the application's lifecycle
            // rather than the screen's.
            Glide.with(parent.getContext().getApplicationContext())
                    .load(data.coverImage)
                    .error(R.drawable.ic_default_2)
                    .placeholder(R.drawable.ic_default_2)
                    .into(mCommodityLogoImageView);
        }
        {
            TextView mCommodityNameTextView = getViewFromViewHolder(convertView, R.id.mCommodityNameTextView);
            mCommodityNameTextView.setText(data.name);
        }
        {
            TextView mPostageTextView = getViewFromViewHolder(convertView, R.id.mPostageTextView);
            // A freight of 0 shows 包邮 with no unit; any other value is printed with String.valueOf
            // and followed by 元.
            mPostageTextView.setText(String.format("邮费：%s%s",
                    data.freight == 0 ? "包邮" : String.valueOf(data.freight),
                    data.freight == 0 ? "" : "元"
            ));
        }
        {
            TextView mSalesTextView = getViewFromViewHolder(convertView, R.id.mSalesTextView);
            mSalesTextView.setText(String.format(Locale.CHINA, "销量：%d件", data.salenum));
        }
        {
            TextView mPriceTextView = getViewFromViewHolder(convertView, R.id.mPriceTextView);
            mPriceTextView.setText(pinterest ? getPriceString(data.price) :
                    String.format(Locale.CHINA, "￥%.2f", data.price));
        }
        {
            TextView mShopTypeTextView = getViewFromViewHolder(convertView, R.id.mShopTypeTextView);
            // The shop-type label may not exist in the inflated layout; when it does, it shows
            // only for items where isMine() is true.
            if (mShopTypeTextView != null) {
                mShopTypeTextView.setVisibility(data.isMine() ? View.VISIBLE : View.GONE);
            }
        }
        return convertView;
    }

    /**
     * For example, 12.5 becomes "￥12.50元": the ￥ at 12, "12.50" at 17, and 元 at 12, all in dip
     * since the second argument is true.
     */
    private CharSequence getPriceString(float price) {
        SpannableString msp = new SpannableString(String.format("￥%.2f元", price));
        msp.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(17, true), 1, msp.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(12, true), msp.length() - 1, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * Column width is the screen width minus three 8 dp gaps, halved, and height keeps the image
     * ratio; at 3x density on a 1080 px screen, (1080 − 72) / 2 = 504, so a 400×600 image gets 504
     * × 600 / 400 = 756. The context must be a BaseActivity, or the cast throws before the try. A
     * width of 0 throws ArithmeticException, which is caught, and WRAP_CONTENT is returned.
     */
    private int calculateHeight(Context ctx, int originalWidth, int originalHeight) {
        BaseActivity mBaseActivity = (BaseActivity) ctx;
        DisplayMetrics mDisplayMetrics = mBaseActivity.getScreenSize();
        int mViewWidth = (mDisplayMetrics.widthPixels - Util.dip2px(ctx, 8) * 3) / 2;
        int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        try {
            mHeight = (mViewWidth * originalHeight) / originalWidth;
            return mHeight;
        } catch (Exception e) {}
        return mHeight;
    }
}
