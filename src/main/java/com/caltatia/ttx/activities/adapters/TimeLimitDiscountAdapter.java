/*
 * Binds flash-sale product rows with the image, the current price, the struck-through original
 * price, the claimed count, a status label and a progress bar of sold items against total stock.
 * The label compares nowTime carried by the item, not the device clock, so it stays the same until
 * the row is bound again.
 */
package com.caltatia.ttx.activities.adapters;

import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Commodity;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class TimeLimitDiscountAdapter extends BasicAdapter<Commodity> {
    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Commodity data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_time_limit_discount);
            AutoUtils.autoSize(convertView);
        }

        ImageView mCommodityLogoImageView = getViewFromViewHolder(convertView, R.id.mCommodityLogoImageView);
        // Placeholder covers the wait, error covers a failed load and fallback covers a null
        // coverImage, so all three cases show the same default.
        Glide.with(parent.getContext())
                .load(data.coverImage)
                .placeholder(R.drawable.ic_default_2)
                .error(R.drawable.ic_default_2)
                .fallback(R.drawable.ic_default_2)
                .into(mCommodityLogoImageView);

        TextView mCommodityNameTextView = getViewFromViewHolder(convertView, R.id.mCommodityNameTextView);
        mCommodityNameTextView.setText(data.name);

        TextView mPriceTextView = getViewFromViewHolder(convertView, R.id.mPriceTextView);
        // Locale.getDefault makes the decimal separator follow the device locale, unlike the fixed
        // CHINA locale in the shop list.
        mPriceTextView.setText(String.format(Locale.getDefault(), "￥ %.2f", data.price));

        TextView mPriceOldTextView = getViewFromViewHolder(convertView, R.id.mPriceOldTextView);
        mPriceOldTextView.setText(String.format(Locale.getDefault(), "￥ %.2f", data.originalPrice));
        // Strike-through is set on every bind, so recycled rows keep the old-price style.
        mPriceOldTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        TextView mSalesCountTextView = getViewFromViewHolder(convertView, R.id.mSalesCountTextView);
        mSalesCountTextView.setText(String.format(Locale.getDefault(), "已抢%d件", data.salenum));

        TextView mRobAtTimeButton = getViewFromViewHolder(convertView, R.id.mRobAtTimeButton);
        // Both bounds are inclusive. With start 100 and end 200, now 100 shows not-started, now
        // 150 and now 200 show grab-now, and now 201 shows ended.
        if (data.nowTime <= data.startTime) {
            mRobAtTimeButton.setText("未开始");
        } else if (data.nowTime <= data.endTime) {
            mRobAtTimeButton.setText("马上抢");
        } else {
            mRobAtTimeButton.setText("已结束");
        }

        ProgressBar mRobProgressBar = getViewFromViewHolder(convertView, R.id.mRobProgressBar);
        // The maximum is total stock, meaning remaining plus sold: 30 left and 70 sold give max
        // 100 and progress 70. Both values are cast to int, and with zero of each the bar gets max
        // 0 and progress 0.
        mRobProgressBar.setMax((int) (data.inventory + data.salenum));
        mRobProgressBar.setProgress((int) data.salenum);

        return convertView;
    }
}
