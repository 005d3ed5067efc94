/*
 * Shows a title bar inflated from widget_title_bar with a title and an optional right-side text.
 * The two shorter constructors chain to the three-argument one, which reads tb_1_title,
 * tb_2_right_text and tb_3_right_text_visible when XML attributes are given. Setters let code
 * change both texts and the right text's visibility afterwards.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltatia.ttx.R;

public class TitleBar extends RelativeLayout {
	public TitleBar(Context context) {
		this(context, null, 0);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private TextView mTitleText;
	private TextView mRightText;

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.widget_title_bar, this);
		mTitleText = (TextView) findViewById(R.id.mTitleText);
		mRightText = (TextView) findViewById(R.id.mRightText);
		// A bar built in code with no attributes keeps the layout's own texts and gets no
		// shape_main_title background, since both are set only here.
		if (attrs != null) {
			TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.TitleBar);
			String titleText = mTypedArray.getString(R.styleable.TitleBar_tb_1_title);
			mTitleText.setText(titleText);
			String rightText = mTypedArray
					.getString(R.styleable.TitleBar_tb_2_right_text);
            mRightText.setText(rightText);
            boolean rightTextVisible = mTypedArray.getBoolean(
                    R.styleable.TitleBar_tb_3_right_text_visible, false);
            // Shown if the flag is set or any text is given: flag false with text "Save" shows it,
            // flag false with no text hides it with GONE.
            if (rightTextVisible || !TextUtils.isEmpty(rightText)) {
				mRightText.setVisibility(View.VISIBLE);
			} else {
				mRightText.setVisibility(View.GONE);
			}
			// The TypedArray must be recycled once read and not used afterwards.
			mTypedArray.recycle();

			setBackgroundResource(R.drawable.shape_main_title);
		}
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setRightTextVisible(int visible){
		mRightText.setVisibility(visible);
	}

	public void setTitleText(int res) {
		mTitleText.setText(res);
	}

	public void setTitleText(String res) {
		mTitleText.setText(res);
	}

	public void setRightText(int res) {
		mRightText.setText(res);
	}

	public void setRightText(String res) {
		mRightText.setText(res);
	}

}
