/*
 * Renders wallet activity rows whose icon depends on both the type set by setType and each
 * record's status, together with the title, time, money and a divider hidden on the last row. For
 * the daily cash-back type, the text and money containers are re-split 7 to 3 by weight. mType is
 * read on every bind, so setType should come before rows are built; a later change affects only
 * rows bound after it.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.fragments.WalletDynamicFragment;
import com.caltatia.ttx.models.WalletDynamic;
import com.zhy.autolayout.utils.AutoUtils;

public class WalletDynamicAdapter extends BasicAdapter<WalletDynamic> {
    /**
     * Stays null until setType is called, and while it is null no branch matches, so every row
     * shows the default drawable.
     */
    private WalletDynamicFragment.Type mType;

    public void setType(WalletDynamicFragment.Type mType) {
        this.mType = mType;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, WalletDynamic data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_wallet_dynamic);
            AutoUtils.autoSize(convertView);
        }

        ImageView mDynamicTypeImageView = getViewFromViewHolder(convertView, R.id.mDynamicTypeImageView);
        int mDynamicTypeImageViewRes = R.drawable.ic_default_2;
        // For balance payments, status 2 picks the merchandise icon and any other status picks the
        // merchant icon.
        if (mType == WalletDynamicFragment.Type.BALANCE_PAY) {
            if (data.getStatus() == 2) {
                mDynamicTypeImageViewRes = R.mipmap.icon_mine_merchandise_balance_payment;
            } else {
                mDynamicTypeImageViewRes = R.mipmap.icon_mine_merchant_balance_payment;
            }
        } else if (mType == WalletDynamicFragment.Type.BACK_CASH_EVERYDAY) {
            mDynamicTypeImageViewRes = R.mipmap.icon_mine_platform_return;
        } else if (mType == WalletDynamicFragment.Type.RECOMMEND_INCOME) {
            mDynamicTypeImageViewRes = R.mipmap.icon_mine_recommended_income;
        } else if (mType == WalletDynamicFragment.Type.WITHDRAW) {
            // For withdrawals, status 3 shows success and 4 shows failure; every other status,
            // including unknown ones, shows the in-progress icon.
            if (data.getStatus() == 3) {
                mDynamicTypeImageViewRes = R.mipmap.icon_mine_balance_cash_withdrawal_successful;
            } else if (data.getStatus() == 4) {
                mDynamicTypeImageViewRes = R.mipmap.icon_mine_balance_cash_withdrawal_fail;
            } else {
                mDynamicTypeImageViewRes = R.mipmap.icon_mine_balance_cash_withdrawing;
            }
        }
        mDynamicTypeImageView.setImageResource(mDynamicTypeImageViewRes);

        TextView mDynamicDescTextView = getViewFromViewHolder(convertView, R.id.mDynamicDescTextView);
        mDynamicDescTextView.setText(data.getTitle());

        TextView mDynamicDateTextView = getViewFromViewHolder(convertView, R.id.mDynamicDateTextView);
        mDynamicDateTextView.setText(data.getTime());

        TextView mDynamicMoneyTextView = getViewFromViewHolder(convertView, R.id.mDynamicMoneyTextView);
        mDynamicMoneyTextView.setText(data.getMoney());

        View mDividerView = getViewFromViewHolder(convertView, R.id.mDividerView);
        // With 5 rows, only position 4 hides the divider, and INVISIBLE keeps its height.
        mDividerView.setVisibility(position==getCount()-1?View.INVISIBLE:View.VISIBLE);

        View mDescContainer = getViewFromViewHolder(convertView, R.id.mDescContainer);
        View mMoneyContainer = getViewFromViewHolder(convertView, R.id.mMoneyContainer);
        // A zero width combined with weights makes the LinearLayout share the row 70/30. The
        // params are not restored in other branches, so a row keeps whatever split it last
        // received.
        if (mType == WalletDynamicFragment.Type.BACK_CASH_EVERYDAY) {
            // The cast requires the containers' parent to be a LinearLayout, otherwise it throws
            // ClassCastException.
            LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams) mDescContainer.getLayoutParams();
            descParams.weight = 7;
            descParams.width = 0;
            mDescContainer.setLayoutParams(descParams);

            LinearLayout.LayoutParams moneyParams = (LinearLayout.LayoutParams) mMoneyContainer.getLayoutParams();
            moneyParams.weight = 3;
            moneyParams.width = 0;
            mMoneyContainer.setLayoutParams(moneyParams);
        }

        return convertView;
    }
}
