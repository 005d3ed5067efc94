/*
 * Draws a column of letters, one per equal vertical slot, and maps a touch's y position to a slot
 * index. A press reports that touching started and then the letter under it; moving reports only
 * when the slot changes; lifting or cancelling reports that touching ended and clears the
 * remembered slot, so the next press reports its letter again.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Side bar of index letters drawn top to bottom in equal slots. Touching or dragging over it
 * reports the letter under the finger (once per change of letter) and when the touch starts and
 * ends.
 */
public class QuickSideBarView extends View {
    private List<String> mLetters = new ArrayList<String>();
    private OnQuickSideBarTouchListener mListener;
    /**
     * Slot last reported during the current touch; -1 when no touch is in progress or after new
     * letters are set.
     */
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(List<String> letters) {
        mLetters = letters == null ? new ArrayList<String>() : letters;
        mChoose = -1;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        mListener = listener;
    }

    private float getItemHeight() {
        // Content height split evenly; Math.max keeps an empty list from dividing by zero. Height
        // 270 with 10 px top and bottom padding and 25 letters gives 10 px slots.
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(1, mLetters.size());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.size(); i++) {
            // Puts slot i's centre midway between the font's ascent and descent lines; ascent is
            // negative, so subtracting it moves the baseline down.
            float y = getPaddingTop() + itemHeight * i + (itemHeight - fm.ascent - fm.descent) / 2;
            canvas.drawText(mLetters.get(i), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters there is nothing to pick, and returning false lets the touch go to other
        // views.
        if (mLetters.isEmpty()) {
            return false;
        }
        float y = event.getY();
        int index = (int) ((y - getPaddingTop()) / getItemHeight());
        // Clamped so drags above or below the bar report the first or last letter. With 10 px
        // slots and 10 px top padding, y = 135 gives (int) 12.5 = 12.
        index = Math.max(0, Math.min(mLetters.size() - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onLetterTouching(true);
                }
                // fall through: the touched letter is reported at once
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChanged(mLetters.get(index), index, y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mChoose = -1;
                if (mListener != null) {
                    mListener.onLetterTouching(false);
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what keeps the later move and up events
        // coming to this view.
        return true;
    }

    public interface OnQuickSideBarTouchListener {
        void onLetterChanged(String letter, int position, float y);

        void onLetterTouching(boolean touching);
    }
}
