// Replacement for ultra-ptr's PtrFrameLayout (the load-more fork the app uses): written from the app's callers.
package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A frame around one content view. A pull down with the content at its top starts a refresh, a pull
 * up with the content at its bottom starts a load-more, as the mode allows and the handler agrees.
 * The content stays moved aside until refreshComplete().
 */
public class PtrFrameLayout extends FrameLayout {
    public static boolean DEBUG = false;
    private static final String TAG = "ptr-frame";

    public enum Mode {NONE, REFRESH, LOAD_MORE, BOTH}

    protected static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING_MORE = 4;

    protected View mHeaderView, mFooterView;
    private Mode mMode = Mode.BOTH;
    private PtrHandler mPtrHandler;
    private boolean mDisableWhenHorizontalMove, mEnabledNextPtrAtOnce;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mHorizontal;
    private int mStatus = IDLE;
    private float mOffset;
    private ValueAnimator mBackAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    /** Whether a new pull may start while the content is still going back after the last one. */
    public void setEnabledNextPtrAtOnce(boolean enable) {
        mEnabledNextPtrAtOnce = enable;
    }

    /** Whether a gesture that starts sideways (e.g. in a pager) is left to the content. */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    /** Starts a refresh as if the user had pulled: the handler's onRefreshBegin runs on the main looper. */
    public void autoRefresh() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The content jumps straight to the header's height, with no animation, unlike
                // ultra-ptr, which scrolls it there.
                if (mPtrHandler != null && mStatus == IDLE) begin(REFRESHING);
            }
        });
    }

    /** Ends a refresh or load-more: the content goes back. */
    public void refreshComplete() {
        if (mStatus != REFRESHING && mStatus != LOADING_MORE) return;
        int was = mStatus;
        setStatus(IDLE);
        onComplete(was);
        scrollBack();
    }

    protected void onComplete(int status) {
    }

    /** Called on every change of status or offset; the classic layout shows it in its header. */
    protected void onStatusChanged(int status, float offset) {
    }

    private View getContentView() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) return child;
        }
        return null;
    }

    private boolean canStartPull() {
        return mStatus == IDLE && (mEnabledNextPtrAtOnce || mBackAnimator == null || !mBackAnimator.isRunning());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null || mPtrHandler == null || mMode == Mode.NONE) return super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mHorizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
                if (mStatus != PULL_DOWN && mStatus != PULL_UP && !mHorizontal && canStartPull()) {
                    if (mDisableWhenHorizontalMove && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mHorizontal = true;
                    } else if (dy > mTouchSlop && (mMode == Mode.REFRESH || mMode == Mode.BOTH)
                            && mPtrHandler.checkCanDoRefresh(this, content, mHeaderView)) {
                        startPull(PULL_DOWN, ev);
                    } else if (dy < -mTouchSlop && (mMode == Mode.LOAD_MORE || mMode == Mode.BOTH)
                            && mPtrHandler instanceof PtrDefaultHandler2
                            && ((PtrDefaultHandler2) mPtrHandler).checkCanDoLoadMore(this, content, mFooterView)) {
                        startPull(PULL_UP, ev);
                    }
                }
                if (mStatus == PULL_DOWN) {
                    // The content moves half as far as the finger, for example 80px for a 160px
                    // pull; ultra-ptr's default resistance divides by 1.7 instead.
                    moveTo(Math.max(0, dy / 2));
                    return true;
                }
                if (mStatus == PULL_UP) {
                    moveTo(Math.min(0, dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStatus == PULL_DOWN || mStatus == PULL_UP) {
                    View indicator = mStatus == PULL_DOWN ? mHeaderView : mFooterView;
                    int needed = indicator == null ? 0 : indicator.getHeight();
                    // Releasing after a pull of exactly the indicator's height starts the action;
                    // ultra-ptr's default needs 1.2 times the header height.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(mOffset) >= needed) {
                        begin(mStatus == PULL_DOWN ? REFRESHING : LOADING_MORE);
                    } else {
                        setStatus(IDLE);
                        scrollBack();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void startPull(int status, MotionEvent ev) {
        if (mBackAnimator != null) mBackAnimator.cancel();
        setStatus(status);
        // the content's own touch handling (a press, a scroll) ends here
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void begin(int status) {
        setStatus(status);
        if (status == REFRESHING) {
            moveTo(mHeaderView == null ? 0 : mHeaderView.getHeight());
            mPtrHandler.onRefreshBegin(this);
        } else {
            moveTo(mFooterView == null ? 0 : -mFooterView.getHeight());
            ((PtrDefaultHandler2) mPtrHandler).onLoadMoreBegin(this);
        }
    }

    private void setStatus(int status) {
        if (DEBUG) Log.d(TAG, "status " + mStatus + " -> " + status);
        mStatus = status;
        onStatusChanged(mStatus, mOffset);
    }

    private void scrollBack() {
        if (mOffset == 0) return;
        mBackAnimator = ValueAnimator.ofFloat(mOffset, 0);
        mBackAnimator.setDuration(200);
        mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        mBackAnimator.start();
    }

    private void moveTo(float offset) {
        mOffset = offset;
        View content = getContentView();
        if (content != null) content.setTranslationY(offset);
        if (mHeaderView != null) {
            mHeaderView.setTranslationY(offset - mHeaderView.getHeight());
            mHeaderView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (mFooterView != null) {
            mFooterView.setTranslationY(offset + mFooterView.getHeight());
            mFooterView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
        onStatusChanged(mStatus, offset);
    }
}
