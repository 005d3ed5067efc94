/*
 * Lists lottery items in three row kinds chosen from each item's state: 0 is still buyable, -1 is
 * a divider row the adapter inserts itself, and any other value has ended. A main-thread handler
 * ticks once a second, advancing the adapter's own clock and redrawing so buyable rows show a live
 * countdown; destroy stops the ticking. addAll keeps a single divider between the buyable and
 * ended items. Ended rows whose state is not 1 open the winners screen when clicked.
 */
package com.caltatia.ttx.activities.adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvanix.framework.common.BasicAdapter;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.LotteryWinnersActivity_;
import com.caltatia.ttx.models.Lottery;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LotteryAdapter extends BasicAdapter<Lottery> {

    /**
     * These values double as view types, so they must stay within 0 to getViewTypeCount() - 1.
     */
    private final int TYPE_DIVIDER = 0;
    private final int TYPE_CAN_BUY = 1;
    private final int TYPE_END = 2;
    private Handler mTimeUpdateHandler = new Handler(Looper.getMainLooper());
    private boolean destroy = false;
    /**
     * Clock in milliseconds used for countdowns. It starts at device time, can be replaced through
     * setSystemTime, and then grows by 1000 on each tick.
     */
    private long mSystemTime = new Date().getTime();

    public void setSystemTime(long time) {
        mSystemTime = time;
    }

    private String getResidueTime(long endTime, Lottery data) {
        // Whole seconds left; anything under one second, including end times already passed, gives
        // the ended label.
        long residueTime = (endTime - mSystemTime) / 1000;
        if (residueTime < 1) {
            return "已结束";
        } else {
            // Example: 90061 seconds splits into 1 day, 1 hour, 1 minute and 1 second.
            long day = residueTime / (24 * 3600);
            long hour = residueTime % (24 * 3600) / 3600;
            long minute = residueTime % (24 * 3600) % 3600 / 60;
            long second = residueTime % (24 * 3600) % 3600 % 60;

            return String.format(Locale.getDefault(), "还剩%d天%d时%d分%d秒结束", day, hour, minute, second);
        }
    }

    public void destroy() {
        clear();
        // Only sets the flag. The next tick sees it within a second, stops rescheduling and drops
        // the handler.
        destroy = true;
    }

    public LotteryAdapter() {
        // The one-second tick starts as soon as the adapter exists; each run redraws every row so
        // the countdown text moves on.
        mTimeUpdateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (destroy) {
                    mTimeUpdateHandler = null;
                } else {
                    mSystemTime += 1000;
                    notifyDataSetChanged();
                    mTimeUpdateHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Appends a page, then inserts one divider (state -1) before the first ended item unless the
     * list already holds a divider.
     */
    @Override
    public void addAll(List<Lottery> datas) {
        // getDatas() is changed directly so the adapter notifies only once, after the divider is
        // placed.
        getDatas().addAll(datas);

        if (getCount() == 0) {
            notifyDataSetChanged();
        } else {

            boolean haveDivider = false;
            for (Lottery item : getDatas()) {
                if (item.state == -1) {
                    haveDivider = true;
                    break;
                }
            }

            // Once a divider exists, later pages are appended after it without another insert.
            if (haveDivider) {
                notifyDataSetChanged();
            } else if (getCount() == 1) {
                if (getItem(0).state != 0) {//如果第0个数据的state不是0就认为它是已结束的数据
                    getDatas().add(0, new Lottery(-1));
                }

                notifyDataSetChanged();
            } else {
                if (getItem(0).state != 0) {//如果第0个数据的state不是0就认为它是已结束的数据
                    getDatas().add(0, new Lottery(-1));
                    notifyDataSetChanged();
                } else {
                    // Example: states 0,0,1,2 get a divider at index 2, giving 0,0,-1,1,2; if
                    // every state is 0, nothing is inserted. The scan assumes buyable items come
                    // first and stops at the first buyable-to-ended boundary.
                    for (int i = 1, j = getCount(); i < j; i++) {//寻找分界线
                        if (getItem(i).state != 0 && getItem(i - 1).state == 0) {
                            getDatas().add(i, new Lottery(-1));
                            break;
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks the divider, 0 a buyable item, and every other state an ended item.
        Lottery item = getItem(position);

        int result;
        switch (item.state) {
            case -1:
                result = TYPE_DIVIDER;
                break;
            case 0:
                result = TYPE_CAN_BUY;
                break;
            default:
                result = TYPE_END;
                break;
        }

        return result;
    }

    @Override
    public View buildView(int position, View currentView, ViewGroup parent, final Lottery data) {

        int itemViewType = getItemViewType(position);

        // The layout is picked only on inflation; views are recycled per view type, so a reused
        // row already has the matching layout.
        if (currentView == null) {
            int convertViewRes;
            if (itemViewType == TYPE_CAN_BUY) {
                convertViewRes = R.layout.item_lottery_underway;
            } else if (itemViewType == TYPE_DIVIDER) {
                convertViewRes = R.layout.item_lottery_end_indicator;
            } else {
                convertViewRes = R.layout.item_lottery_have_end;
            }

            currentView = inflater(parent, convertViewRes);
            AutoUtils.autoSize(currentView);
        }

        if (itemViewType == TYPE_CAN_BUY) {
            ImageView mLotteryImageView = getViewFromViewHolder(currentView, R.id.mLotteryImageView);
            Glide.with(parent.getContext()).load(data.coverImg).placeholder(R.drawable.ic_default_nice_1).into(mLotteryImageView);

            TextView mLotteryNameTextView = getViewFromViewHolder(currentView, R.id.mLotteryNameTextView);
            mLotteryNameTextView.setText(data.productName);

            TextView mResidueNumberOfTimesTextView = getViewFromViewHolder(currentView, R.id.mResidueNumberOfTimesTextView);
            // Shows the total limit from endCountNum and the remaining count from countNum.
            mResidueNumberOfTimesTextView.setText(String.format(Locale.CHINA, "限量%d次机会，还剩%d次机会", data.endCountNum, data.countNum));

            TextView mResidueTimeTextView = getViewFromViewHolder(currentView, R.id.mResidueTimeTextView);
            // Recomputed on every tick-driven redraw against the advancing clock.
            mResidueTimeTextView.setText(getResidueTime(data.endTime, data));


            TextView mLotteryPriceTextView = getViewFromViewHolder(currentView, R.id.mLotteryPriceTextView);
            // zoneFlag 1 picks the balance label and any other value picks the pending-feedback
            // label. The amount always has two decimals, so 1.5 shows as 1.50.
            mLotteryPriceTextView.setText(String.format(Locale.CHINA, "%s￥%.2f/次", data.zoneFlag == 1 ? "余额" : "待回馈金额", data.payAmount));

            TextView mGoToLotteryButton = getViewFromViewHolder(currentView, R.id.mGoToLotteryButton);
            // Tags the button with this row's item, replacing any tag left by an earlier row.
            mGoToLotteryButton.setTag(data);

            ProgressBar mLotteryProgressBar = getViewFromViewHolder(currentView, R.id.mLotteryProgressBar);
            // Progress is the used share of the limit: endCountNum 10 and countNum 3 give (10 - 3)
            // / 10 * 100 = 70, and a limit of zero shows the bar full.
            mLotteryProgressBar.setProgress(data.endCountNum == 0 ? 100 : (int) ((float) (data.endCountNum - data.countNum) / data.endCountNum * 100));

        } else if (itemViewType != TYPE_DIVIDER) {
            ImageView mLotteryImageView = getViewFromViewHolder(currentView, R.id.mLotteryImageView);
            Glide.with(parent.getContext()).load(data.coverImg).placeholder(R.drawable.ic_default_nice_1).into(mLotteryImageView);

            TextView mCommodityNameTextView = getViewFromViewHolder(currentView, R.id.mCommodityNameTextView);
            mCommodityNameTextView.setText(data.productName);

            TextView mLotteryPriceTextView = getViewFromViewHolder(currentView, R.id.mLotteryPriceTextView);
            mLotteryPriceTextView.setText(String.format(Locale.CHINA, "%s￥%.2f/次", data.zoneFlag == 1 ? "余额" : "待回馈金额", data.payAmount));

            TextView mLotteryHandleButton = getViewFromViewHolder(currentView, R.id.mLotteryHandleButton);
            // State 1 means the draw is still to come; other ended states show the winners-list
            // label.
            mLotteryHandleButton.setText(data.state == 1 ? "待开奖" : "中奖名单");


            if (data.state == 1) {
                // Both the listener and the tag are cleared because a recycled row may still carry
                // those of an earlier winners row.
                currentView.setOnClickListener(null);
                currentView.setTag(null);
            } else {
                currentView.setOnClickListener(mOnWinnerClickListener);
                currentView.setTag(data);
            }

        }

        return currentView;
    }


    /**
     * One listener serves every row. It reads the item from the clicked view's tag, set in
     * buildView, and passes it to the winners screen.
     */
    private View.OnClickListener mOnWinnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Lottery data = (Lottery) v.getTag();
            LotteryWinnersActivity_.intent(v.getContext()).data(data).start();
        }
    };
}
