/*
 * Provides a quantity stepper: an edit box between decrease and increase buttons, inflated from
 * layout_number_view into this frame. Both buttons share one click listener that reads the box,
 * steps the value, writes it back, updates the decrease button and notifies the listener. A long
 * press stores the pressed button and starts a runnable that replays that click every 100 ms until
 * the touch listener sees the finger lift or the gesture cancel.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.caltatia.ttx.R;
import com.zhy.autolayout.AutoFrameLayout;

public class NumberView extends AutoFrameLayout {
	private EditText mEditText;
	private ImageButton mDecreaseImageButton;
	private OnNumberChangedListener mOnNumberChangedListener;
	// 监听按钮点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			int number = getNumber();
			if (id == R.id.mIncreaseImageButton) {
				number++;
			} else {
				// Decrease never goes below 1: 5 becomes 4, while 1, 0 or a negative value all
				// become 1, so repeating at the floor keeps reporting 1.
				number = number <= 1 ? 1 : number - 1;
			}
			mEditText.setText(String.valueOf(number));
			// The decrease button is disabled only at exactly 1, and its artwork is switched to
			// match; increasing from 1 gives 2 and enables it again.
			mDecreaseImageButton.setEnabled(number != 1);

			if (mDecreaseImageButton.isEnabled()) {
				mDecreaseImageButton
						.setImageResource(R.mipmap.btn_decrease_nor);
			} else {
				mDecreaseImageButton
						.setImageResource(R.mipmap.btn_decrease_dis);
			}

			// The listener is optional and is called after the box already shows the new value.
			if (mOnNumberChangedListener != null) {
				mOnNumberChangedListener.onNumberChanged(number);
			}
		}
	};
	/**
	 * Button held after a long press; setting it to null stops the repeat loop in mRunnable.
	 */
	private View mTouchView;
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mTouchView != null) {
				mOnClickListener.onClick(mTouchView);
				// Re-posts itself on the held button, so the step repeats every 100 ms while
				// mTouchView stays non-null.
				mTouchView.postDelayed(mRunnable, 100);
			}
		}
	};
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the held button ends the repeat at its next run; returning false leaves
				// the button's own press and click handling in place.
				mTouchView = null;
				break;
			}
			return false;
		}
	};
	private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Records which button is held so the runnable steps in the right direction.
			mTouchView = v;
			v.postDelayed(mRunnable, 100);
			return false;
		}
	};

	public NumberView(Context context) {
		super(context);
		init();
	}

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Inflates with attachToRoot true so the buttons and edit box become children of this view
		// and can be found by id below.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_number_view,
				this, true);

		// 减小按钮
		mDecreaseImageButton = (ImageButton) findViewById(R.id.mDecreaseImageButton);
		// 添加控件事件监听
		mDecreaseImageButton.setOnClickListener(mOnClickListener);
		mDecreaseImageButton.setOnTouchListener(mOnTouchListener);
		mDecreaseImageButton.setOnLongClickListener(mOnLongClickListener);

		// 值编辑框
		mEditText = (EditText) findViewById(R.id.mEditView);

		// 添加按钮
		ImageButton mIncreaseImageButton = (ImageButton) findViewById(R.id.mIncreaseImageButton);
		// 添加控件事件监听
		mIncreaseImageButton.setOnClickListener(mOnClickListener);
		mIncreaseImageButton.setOnTouchListener(mOnTouchListener);
		mIncreaseImageButton.setOnLongClickListener(mOnLongClickListener);

		// The decrease button starts with its disabled artwork until setNumber or a press updates
		// it.
		mDecreaseImageButton
				.setImageResource(R.mipmap.btn_decrease_dis);

	}

	/**
	 * Follows the same display rules as a press, but does not call the listener.
	 */
	public void setNumber(int number) {
		mEditText.setText(String.valueOf(number));
		mDecreaseImageButton.setEnabled(number != 1);

		if (mDecreaseImageButton.isEnabled()) {
			mDecreaseImageButton.setImageResource(R.mipmap.btn_decrease_nor);
		} else {
			mDecreaseImageButton.setImageResource(R.mipmap.btn_decrease_dis);
		}
	}

	public void setOnNumberChangedListener(
			OnNumberChangedListener onNumberChangedListener) {
		this.mOnNumberChangedListener = onNumberChangedListener;
	}

	public int getNumber() {
	    String valueStr = mEditText.getText().toString();
	    if(valueStr==null){
	        return 1;
	    }
	    int ret = 0;
	    try{
	        ret = Integer.parseInt(mEditText.getText().toString());
        }catch (Exception ex){
            // 非数字内容按 0 处理
        }
		return ret;
	}

	public interface OnNumberChangedListener {
		void onNumberChanged(int number);
	}
}
