/*
 * Stacks two children vertically and pages between them with an animated scroll: page 1 sits at
 * offset 0, page 2 at scrollHeight, or at the first child's height when scrollHeight is 0. Events
 * reaching onInterceptTouchEvent are fed to a GestureDetector, whose scroll callback records the
 * drag direction and whose fling callback switches pages when the OnPullListener allows it. Page
 * changes run through a Scroller driven by computeScroll, which reports progress to an optional
 * onScrollListener. child1 and child2 are captured on each measure pass.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class VerticalTwoPageLayout extends LinearLayout {

	private Scroller mScroller;
	/**
	 * Direction codes stored in mScrollType, where 0 means no direction yet; SCROLL_UP is the
	 * value that makes the layout intercept touches.
	 */
	public final int SCROLL_UP = 1;
	public final int SCROLL_DOWN = -1;
	private float y;

	public VerticalTwoPageLayout(Context context) {
		super(context);
		init();
	}

	public VerticalTwoPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerticalTwoPageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private GestureDetector mGestureDetector;
	/**
	 * Minimum vertical travel, in the motion events' pixel units, between fling start and end
	 * before a page change is considered.
	 */
	private final int minFlyDistance = 100;

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new Scroller(getContext());
		mGestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						Log.v("111", "onDown");
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						Log.v("Status", String.format("onScroll,x:%f,y:%f", distanceX, distanceY));
						// distanceY is the previous y minus the current y, so a positive value
						// means the finger moved up and records SCROLL_DOWN; a downward drag
						// records SCROLL_UP.
						if (distanceY > 0) {
							mScrollType = SCROLL_DOWN;
						} else {
							mScrollType = SCROLL_UP;
						}
						return false;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {
						// Without a pull listener, flings never change pages.
						if (mOnPullListener == null) {
							return false;
						}
						// Positive means the finger moved down: from y 300 to 450 gives 150, over
						// 100, so page 2 returns to page 1 if canPullDown; from 600 to 450 gives
						// -150, moving page 1 to page 2 if canPullUp. Travel of 100 or less does
						// nothing.
						float yDistance = e2.getY() - e1.getY();
						if (yDistance > minFlyDistance) {
							if (mOnPullListener.canPullDown() && mCurrentPage == 2) {
								smoothScrollTo(0, 0);
								// The page number changes when the animation starts, not when it
								// ends.
								mCurrentPage = 1;
								scrolling = true;
								mScrollType = SCROLL_UP;
								return true;
							}
						} else if (yDistance < -minFlyDistance) {
							if (mOnPullListener.canPullUp() && mCurrentPage == 1) {
								smoothScrollTo(0, scrollHeight == 0 ? child1.getHeight() : scrollHeight);
								mCurrentPage = 2;
								scrolling = true;
								mScrollType = SCROLL_DOWN;
								return true;
							}
						}
						return false;
					}
				});
	}

	private OnPullListener mOnPullListener;
	private onScrollListener mOnScrollListener;
	private int mCurrentPage = 1;
	private int mScrollType = 0;// 1 上滑，-1 下滑
	private boolean scrolling = false;// 移动状态

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Target offset of page 2; 0 means use the first child's height.
	 */
	private int scrollHeight = 0;

	/**
	 * 设置滑动距离
	 * 
	 * @param scrollHeight
	 */
	public void setScrollHeight(int scrollHeight) {
		this.scrollHeight = scrollHeight;
	}

	public void setOnScrollListener(onScrollListener mOnScrollListener) {
		this.mOnScrollListener = mOnScrollListener;
	}

	public void setOnPullListener(OnPullListener onPullListener) {
		mOnPullListener = onPullListener;
	}

	/**
	 * Converts an absolute target into a delta from the scroller's final position rather than the
	 * current scroll: from a final y of 0 to a target of 800 gives dy 800.
	 */
	public void smoothScrollTo(int fx, int fy) {
		int dx = fx - mScroller.getFinalX();
		int dy = fy - mScroller.getFinalY(); // fy是要到达的位置，dy才是要移动的距离
		smoothScrollBy(dx, dy);
	}

	/**
	 * SmoothScroll by dx and dy
	 * 
	 * @param dx
	 * @param dy
	 */
	public void smoothScrollBy(int dx, int dy) {
		// Starts a 500 ms animation from the scroller's last target and reports progress 0 to the
		// listener at once.
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, 500);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, 0);
		}
		invalidate(); // 没这个不会导致视图的重绘，也就不会导致computeScroll调用

	}

	/**
	 * Direct jumps report progress 100, since they finish at once.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, 100);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Calls super.scrollTo so the override above does not report 100 on every animation
			// frame.
			super.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			if (mOnScrollListener != null) {
				// Progress is the percentage of the travel done: start 0, final 800, current 200
				// gives 25. The listener also receives 0 at start and 100 at the end. If start
				// equals final, the float division gives NaN or infinity.
				mOnScrollListener.onScroll(this, (mScroller.getCurrY() - mScroller.getStartY()) * 100f
						/ (mScroller.getFinalY() - mScroller.getStartY()));
			}
			// Requests another frame so computeScroll keeps running until the scroller finishes.
			postInvalidate();
		} else {
			// Once finished, each further call clears the scrolling flag and reports 100 again.
			scrolling = false;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(this, 100);
			}
		}
		super.computeScroll();
	}

	public interface onScrollListener {
		void onScroll(VerticalTwoPageLayout v, float progress);
	}
	
	private View child1;
	private View child2;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		// Each gesture starts undecided at its down event, so the children get it. Once a scroll
		// in it sets SCROLL_UP, its later events are taken from the children.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mScrollType = 0;
		}
		if (mScrollType == SCROLL_UP) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public View getChild1() {
		return child1;
	}

	public View getChild2() {
		return child2;
	}

	public interface OnPullListener {

		boolean canPullDown();

		boolean canPullUp();

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getChildAt returns null when fewer than two children exist.
		child1 = getChildAt(0);
		child2 = getChildAt(1);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}
}
