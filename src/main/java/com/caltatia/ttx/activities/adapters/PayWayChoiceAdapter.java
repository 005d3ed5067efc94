/*
 * Holds the payment options for a chooser. The constructor adds only the balance entry, and not
 * even that when balance pay is disabled. checkedIndex marks the chosen row. setMoney stores the
 * amount and rewrites the first item's label with how that amount would be split between
 * consumeBalance and aviableBalance, both read from User.load(). buildView checks the same stored
 * amount to mark the checked non-WeChat row as unavailable when the two balances together fall
 * short.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.fragments.PayWayChoiceFragment;
import com.caltatia.ttx.models.User;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class PayWayChoiceAdapter extends BasicAdapter<PayWayChoiceAdapter.Item> {
    /**
     * Package-private and starts at 0, the first row.
     */
    int checkedIndex = 0;
    /**
     * Amount from the last setMoney call. While it is 0, the check in buildView passes whenever
     * the two balances sum to at least 0.
     */
    private float money = 0.0f;

    public static class Item {
        public int normalIcon;
        public int checkedIcon;
        public String name;
        public PayWayChoiceFragment.PayType payType;

        /**
         * payType has no getter or setter; it is read directly as a public field.
         */
        public Item(String name, int normalIcon, int checkedIcon, PayWayChoiceFragment.PayType payType) {
            super();
            this.normalIcon = normalIcon;
            this.checkedIcon = checkedIcon;
            this.name = name;
            this.payType = payType;
        }

        public int getNormalIcon() {
            return normalIcon;
        }

        public void setNormalIcon(int normalIcon) {
            this.normalIcon = normalIcon;
        }

        public int getCheckedIcon() {
            return checkedIcon;
        }

        public void setCheckedIcon(int checkedIcon) {
            this.checkedIcon = checkedIcon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Passing true leaves the adapter empty.
     */
    public PayWayChoiceAdapter(boolean disableBalancePay) {

        if (!disableBalancePay) {
            add(new Item("账户余额支付", R.mipmap.icon_scan_balance_payment_nor, R.mipmap.icon_scan_balance_payment_sel,
                    PayWayChoiceFragment.PayType.Balance));
        }
    }


    public PayWayChoiceAdapter() {
        this(false);
    }

    public void setMoney(float money) {
        // When item 0 is named exactly "银联支付", the method returns before storing money, so both
        // the label and the amount stay unchanged.
        if ("银联支付".equals(getItem(0).name)) {
            return;
        }
        this.money = money;
        // Assumes item 0 is the balance entry; its whole name is replaced.
        PayWayChoiceAdapter.Item item = getItem(0);
        StringBuilder sb = new StringBuilder("账户余额支付(");
        User user = User.load();

        // Example: consumeBalance 30, aviableBalance 50, money 45. The total of 80 covers 45, and
        // 30 is between 0 and 45, so the label is "账户余额支付(消费金30.00元+余额15.00元)". With
        // consumeBalance 50 it reads 消费金支付45.00元, with 0 it reads 余额支付45.00元, and with a total
        // below 45 it reads 余额与消费金不足.
        if (user.consumeBalance + user.aviableBalance >= money) {
            if (user.consumeBalance >= money) {
                // Uses the device's default locale for formatting the number.
                sb.append("消费金支付").append(String.format(Locale.getDefault(), "%.2f", money)).append(
                        "元");
            } else if (user.consumeBalance > 0 && user.consumeBalance < money) {
                sb.append("消费金").append(String.format(Locale.getDefault(), "%.2f", user.consumeBalance)).append("元")
                        .append("+余额").append(String.format(Locale.getDefault(), "%.2f", money - user.consumeBalance))
                        .append("元");
            } else {
                sb.append("余额支付").append(String.format(Locale.getDefault(), "%.2f", money)).append(
                        "元");
            }
        } else {
            sb.append("余额与消费金不足");
        }

        sb.append(")");
        item.name = sb.toString();
        notifyDataSetChanged();
    }

    /**
     * Removes only the first Balance item and stops right away, so the loop never runs on indexes
     * shifted by the removal.
     */
    public void disableBalancePay() {
        for (int i = 0, j = getCount(); i < j; i++) {
            PayWayChoiceAdapter.Item item = getItem(i);
            if (item.payType == PayWayChoiceFragment.PayType.Balance) {
                remove(i);
                break;
            }
        }
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
        notifyDataSetChanged();
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    /**
     * Returns whatever item now sits at checkedIndex.
     */
    public PayWayChoiceAdapter.Item getCheckedItem() {
        return getItem(checkedIndex);
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Item data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_pay_way);
            AutoUtils.autoSize(convertView);
        }

        ImageView mPayWayIconImageView = getViewFromViewHolder(convertView, R.id.mPayWayIconImageView);
        TextView mPayWayNameImageView = getViewFromViewHolder(convertView, R.id.mPayWayNameImageView);
        ImageView mPayWayCheckBox = getViewFromViewHolder(convertView, R.id.mPayWayCheckBox);
        if (position == checkedIndex) {
            mPayWayIconImageView.setImageResource(data.checkedIcon);
            mPayWayNameImageView.setTextColor(parent.getResources().getColor(R.color.general_orange_text_or_border));
            //选中状态下CheckBox设置为可点击的状态
            User user = User.load();
            // WeChat always shows the checked box. Any other pay type, not just Balance, shows the
            // not-optional icon when the two balances together are less than money.
            if (data.payType == PayWayChoiceFragment.PayType.Wechat) {
                mPayWayCheckBox.setImageResource(R.mipmap.ic_checkbox_1_checked);
            } else {
                //余额不足：选中时也不可用
                if (user.consumeBalance + user.aviableBalance >= money) {
                    mPayWayCheckBox.setImageResource(R.mipmap.ic_checkbox_1_checked);
                } else {
                    mPayWayCheckBox.setImageResource(R.mipmap.icon_scan_notoptional);
                }
            }
        } else {
            // Unchecked rows always get the normal icon, the light text and the empty box,
            // whatever the balance.
            mPayWayIconImageView.setImageResource(data.normalIcon);
            mPayWayNameImageView.setTextColor(parent.getResources().getColor(R.color.text_color_ccd8e2));
            mPayWayCheckBox.setImageResource(R.mipmap.ic_checkbox_1_normal);
        }

        mPayWayNameImageView.setText(data.name);

        View mDividerView = getViewFromViewHolder(convertView, R.id.mDividerView);
        // Hides the divider under the last row; INVISIBLE keeps the row height equal to the
        // others.
        mDividerView.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

}
