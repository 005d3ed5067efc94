/*
 * Binds each Commodity to a row of item_shangpin, showing its cover image through Glide and its
 * name, current price and struck-through original price. It reuses the recycled row when one is
 * given.
 */
package com.caltatia.ttx.shangcheng;

import android.graphics.Paint;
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

/***
 * 功能描述：商品适配器
 */
public class ShangPinAdapter extends BasicAdapter<Commodity> {
    @Override
    public View buildView(int position, View v, ViewGroup parent, Commodity data) {
        // Inflation and AutoUtils scaling happen only for a new row. A recycled row was already
        // scaled, so it is not scaled again.
        if (v == null) {
            v = inflater(parent, R.layout.item_shangpin);
            AutoUtils.autoSize(v);
        }

        ImageView mCommodityLogoImageView = (ImageView) getViewFromViewHolder(v, R.id.iv);
        // Glide is given the application context. The default drawable is shown both while the
        // image loads and when it fails.
        Glide.with(parent.getContext().getApplicationContext())
                .load(data.coverImage)
                .error(R.drawable.ic_default_2)
                .placeholder(R.drawable.ic_default_2)
                .into(mCommodityLogoImageView);

        TextView mCommodityNameTextView = (TextView) getViewFromViewHolder(v, R.id.tv_name);
        mCommodityNameTextView.setText(data.name);

        TextView mPriceTextView = (TextView) getViewFromViewHolder(v, R.id.tv_money);
        // Prices use two decimals with a yuan sign; for example, a cashAmount of 12.5 displays as
        // ￥12.50.
        mPriceTextView.setText(String.format(Locale.CHINA, "￥%.2f", data.cashAmount));

        TextView mYuanjiaTextView = (TextView) getViewFromViewHolder(v, R.id.tv_yuanjia);
        mYuanjiaTextView.setText(String.format(Locale.CHINA, "￥%.2f", data.originalPrice));
        // The paint flags are set to strike-through, so the original price is drawn crossed out.
        mYuanjiaTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        return v;
    }
}
