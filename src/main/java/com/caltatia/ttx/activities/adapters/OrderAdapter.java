/*
 * Renders order rows whose icons, texts and buttons depend on channel (2 means a mall order, any
 * other value a merchant order) and on status. The single listener from
 * setOnHandleButtonClickListener is attached to the action button, the logistics button and the
 * content area. Each of these views is tagged with its Order, so the listener can tell from the
 * view and its tag which order and which action was clicked. Rows are not enabled as list items,
 * so clicks arrive only through these child views.
 */
package com.caltatia.ttx.activities.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.Order;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class OrderAdapter extends BasicAdapter<Order> {
    /**
     * Null until set, and in that case the child views get a null listener.
     */
    private View.OnClickListener mOnHandleButtonClickListener;

    public void setOnHandleButtonClickListener(View.OnClickListener onHandleButtonClickListener) {
        this.mOnHandleButtonClickListener = onHandleButtonClickListener;
        // The listener is attached only inside buildView, so a redraw is needed for rows already
        // on screen to receive it.
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Order data) {
        if(convertView == null) {
            convertView = inflater(parent, R.layout.item_order);
            AutoUtils.autoSize(convertView);
        }

        // 订单类型：2商城订单，其余为商家订单，主要用于区分图标
        ImageView mOrderTypeImageView = getViewFromViewHolder(convertView, R.id.mOrderTypeImageView);
        mOrderTypeImageView.setImageResource(data.channel ==2 ? R.mipmap.icon_mine_merchandise_balance_payment : R.mipmap.icon_mine_merchant_balance_payment);

        TextView mOrderTypeTextView = getViewFromViewHolder(convertView, R.id.mOrderTypeTextView);
        mOrderTypeTextView.setText(data.channel ==2 ? "商城订单" : "到店支付");


        // 商品图片\商户图片
        ImageView mOrderImageView = getViewFromViewHolder(convertView, R.id.mOrderImageView);
        Glide.with(parent.getContext())
                .load(data.pic)
                .placeholder(R.drawable.ic_default_2)
                .error(R.drawable.ic_default_2)
                .into(mOrderImageView);

        // 订单状态图片
        ImageView mStatusImageView = getViewFromViewHolder(convertView, R.id.mStatusImageView);
        // Mall orders: status 1 or 4 shows not shipped, 2 sent out, 3 receipt confirmed, and any
        // other status the remaining mall icon. Merchant orders: 3, 4 or 9 shows paid, and
        // anything else the remaining merchant icon.
        if(data.channel ==2){//商城订单
            if(data.status==1 || data.status==4)
            {
                mStatusImageView.setImageResource(R.mipmap.icon_mine_not_yet_shipped);
            }
            else if(data.status==2)
            {
                mStatusImageView.setImageResource(R.mipmap.icon_mine_sent_out_goods);
            }
            else if(data.status==3)
            {
                mStatusImageView.setImageResource(R.mipmap.icon_mine_confirmed_receipt);
            }
            else
            {
                mStatusImageView.setImageResource(R.mipmap.icon_mine_off_the_stocks_mall);
            }
        } else{
            //商家订单
            if(data.status==3 || data.status==4 || data.status==9){
                mStatusImageView.setImageResource(R.mipmap.icon_account_paid);
            }
            else {
                mStatusImageView.setImageResource(R.mipmap.icon_mine_off_the_stocks_seller);
            }

        }

        // 订单金额
        TextView mOrderMoneyTextView = getViewFromViewHolder(convertView, R.id.mOrderMoneyTextView);
        // Locale.CHINA fixes the decimal point. For example, tranAmount 12.5 prints as "-￥12.50".
        mOrderMoneyTextView.setText(String.format(Locale.CHINA, "-￥%.2f", data.tranAmount));

        // 运费，为0时不显示
        TextView mOrderFreightTextView = getViewFromViewHolder(convertView, R.id.mOrderFreightTextView);
        // Only a freight of exactly 0 gives empty text. For example, 8 prints as "(含运费￥8.00)".
        mOrderFreightTextView.setText(data.freight==0 ? "" : String.format(Locale.CHINA, "(含运费￥%.2f)", data.freight));

        // 订单名称\商户名称
        TextView mOrderNameTextView = getViewFromViewHolder(convertView, R.id.mOrderNameTextView);
        mOrderNameTextView.setText(data.channel ==2 ? data.goodsName : data.mchName);

        // 消费状态\订单状态
        TextView mOrderStateTextView = getViewFromViewHolder(convertView, R.id.mOrderStateTextView);
        mOrderStateTextView.setText(data.getStatusFriendly());

        // 账单 时间日期
        TextView mOrderTimeTextView = getViewFromViewHolder(convertView, R.id.mOrderTimeTextView);
        mOrderTimeTextView.setText(data.tranTime);

        // 副功能按钮
        TextView mOrderHandleButton = getViewFromViewHolder(convertView, R.id.mOrderHandleButton);
        // Reset to VISIBLE on every call, because the last branch below hides the button and the
        // view may be recycled.
        mOrderHandleButton.setVisibility(View.VISIBLE);
        mOrderHandleButton.setOnClickListener(mOnHandleButtonClickListener);
        mOrderHandleButton.setTag(data);

               // The text depends on status alone, for both channels: 2 gives confirm receipt, 3
               // or 4 gives review, and any other status clears the text and hides the button
               // while keeping its space.
               if (data.status==2)// 显示【确认收货】按钮
               {
                    mOrderHandleButton.setText("确认收货");
               }
               else if((data.status==3
                        || data.status==4
               ))
               {//将按钮文字改为【去评价】
                    mOrderHandleButton.setText("去评价");
               }
               else
               {
                    mOrderHandleButton.setText("");
                    //将按钮 隐藏
                    mOrderHandleButton.setVisibility(View.INVISIBLE);
               }

        // 查看物流按钮，仅商城订单在部分状态下显示
        View mViewLogisticsButton = getViewFromViewHolder(convertView, R.id.mViewLogisticsButton);
        // Shown only when channel is 2 and status is 2, 3 or 5. For example, channel 1 with status
        // 2 gives GONE, and GONE also removes the button's space.
        mViewLogisticsButton.setVisibility(data.channel !=2 ?
                View.GONE : //商家订单
                ( (data.status ==2 || data.status ==3 || data.status ==5) ?
                        View.VISIBLE : View.GONE));
        mViewLogisticsButton.setOnClickListener(mOnHandleButtonClickListener);
        mViewLogisticsButton.setTag(data);

        // 点击查看订单详情
        View mContentView = getViewFromViewHolder(convertView, R.id.mContentView);
        mContentView.setOnClickListener(mOnHandleButtonClickListener);
        mContentView.setTag(data);

        return convertView;
    }



}
