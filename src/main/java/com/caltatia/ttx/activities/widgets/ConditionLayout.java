/*
 * Wraps one content view in a frame with overlay status views: a request-error view, an empty view
 * with an image and message, and a progress bar, all inflated from layout_condition during
 * construction. Callers switch among them with setCondition, which records the condition and sets
 * visibility so that one of error, empty or content shows. doLoading shows the progress bar
 * without touching the recorded condition. Every addView overload records the child as contentView
 * and inserts it at index 0, so the overlays, drawn later in the frame, sit on top of it.
 * Construction ends in the Init condition, which shows the content.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltatia.ttx.R;

public class ConditionLayout extends FrameLayout {

    /**
     * BadNetword, SearchEmpty, NoInvited and Empty each get their own placeholder in setCondition;
     * Successful and Init both fall into the branch that shows contentView.
     */
    public enum Condition {
        //无法联网
        BadNetword,
        //搜索无结果
        SearchEmpty,
        //暂无数据
        Empty,
        //暂未被邀
        NoInvited,
        //加载成功
        Successful,
        //初始化
        Init,
    }

    /**
     * Each constructor sets Successful, but init() then overwrites it with Init, so a newly built
     * layout reports Init from getCondition.
     */
    private Condition status;

    private View mEmptyView;
    private View mRequestErrorView;
    private ProgressBar mProgressBar;
    private ImageView mEmptyImageView;
    private TextView mEmptyTextView;

    /**
     * The view that every placeholder condition hides and that Successful and Init show; it is
     * whichever child was added last through one of the addView overloads.
     */
    private View contentView;

    public ConditionLayout(Context context) {
        super(context);
        this.status = Condition.Successful;
        init();
    }

    public ConditionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.status = Condition.Successful;
        init();
    }

    public ConditionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.status = Condition.Successful;
        init();
    }

    private void init(){
        // Attaching to this layout routes the inflated views through the overridden addView
        // methods, so they also pass through contentView until a later child replaces it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_condition, this, true);
        mEmptyView = view.findViewById(R.id.mEmptyView);
        mRequestErrorView = view.findViewById(R.id.mRequestErrorView);
        mProgressBar = (ProgressBar) view.findViewById(R.id.mProgressBar);
        mEmptyImageView = (ImageView) view.findViewById(R.id.mEmptyImageView);
        mEmptyTextView = (TextView) view.findViewById(R.id.mEmptyTextView);

        initialization();
    }

    public void initialization() {
        //隐藏占位
        setCondition(Condition.Init);
    }

    /**
     * Leaves status and contentView untouched, so getCondition still returns the previous
     * condition and the content stays visible under the spinner; the next setCondition hides the
     * spinner, because it always starts by setting the progress bar GONE.
     */
    public void doLoading() {
        mEmptyView.setVisibility(View.GONE);
        mRequestErrorView.setVisibility(View.GONE);

        //显示加载进度条
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarGone(){
        mProgressBar.setVisibility(GONE);
    }

    public void doLoading(Runnable runnable, long delay) {
        mEmptyView.setVisibility(View.GONE);
        mRequestErrorView.setVisibility(View.GONE);

        //显示加载进度条
        mProgressBar.setVisibility(View.VISIBLE);

        // The runnable is posted to this view's message queue and runs on the UI thread after
        // delay milliseconds.
        postDelayed(runnable, delay);
    }

    public void setCondition(Condition status) {
        setCondition(status, null);
    }

    /**
     * A null or empty text selects the condition's default string; BadNetword and the content
     * branch ignore text. Example: setCondition(Empty, null) shows ic_status_no_item with
     * R.string.no_item, while setCondition(Empty, "No orders") shows the same image with that
     * text.
     */
    public void setCondition(Condition status, String text) {
        this.status = status;
        mProgressBar.setVisibility(View.GONE);
        if (status == Condition.BadNetword) {
            //网络请求错误
            mRequestErrorView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        } else if (status == Condition.SearchEmpty) {
            //搜索结果为空
            mRequestErrorView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageResource(R.mipmap.ic_status_search_empty);
            if (TextUtils.isEmpty(text)) {
                mEmptyTextView.setText(R.string.search_no_item);
            } else {
                mEmptyTextView.setText(text);
            }
            contentView.setVisibility(View.GONE);
        } else if (status == Condition.NoInvited) {
            //暂未被邀
            mRequestErrorView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageResource(R.mipmap.ic_status_no_invite);
            if (TextUtils.isEmpty(text)) {
                mEmptyTextView.setText(R.string.empty_no_invite);
            } else {
                mEmptyTextView.setText(text);
            }
            contentView.setVisibility(View.GONE);
        } else if (status == Condition.Empty) {
            //没有数据
            mRequestErrorView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyImageView.setImageResource(R.mipmap.ic_status_no_item);
            if (TextUtils.isEmpty(text)) {
                mEmptyTextView.setText(R.string.no_item);
            } else {
                mEmptyTextView.setText(text);
            }
            contentView.setVisibility(View.GONE);
        } else {
            mRequestErrorView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public Condition getCondition() {
        return status;
    }

    @Override
    public void addView(View view) {
        // Index 0 puts the content beneath the status overlays in FrameLayout drawing order,
        // whatever index the caller asked for.
        super.addView(view, 0);
        contentView = view;
    }

    @Override
    public void addView(View view, int index) {
        super.addView(view, 0);
        contentView = view;
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        super.addView(view, 0, params);
        contentView = view;
    }

    @Override
    public void addView(View view, int width, int height) {
        // ViewGroup builds layout params here and forwards them through addView(view, -1, params),
        // which is overridden, so this child also ends up at index 0.
        super.addView(view, width, height);
        contentView = view;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, 0, params);
        contentView = child;
    }
}
