/*
 * Shows a white title bar built from the same widget_title_bar layout and TitleBar attributes,
 * with a black title and the icon_back_login image in the back view. When attributes are given,
 * the constructor also sets the title, the right text, its visibility and color, and a white
 * background. Setters change the texts, the visibility, the color and the enabled state of the
 * right text later.
 */
package com.caltatia.ttx.activities.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltatia.ttx.R;
import com.zhy.autolayout.AutoFrameLayout;

public class WhiteTitleBar extends AutoFrameLayout {
    private TextView mTitleText;
    private TextView mRightText;

    public WhiteTitleBar(Context context) {
        this(context, null, 0);
    }

    public WhiteTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.widget_title_bar, this);
        mTitleText = (TextView) findViewById(R.id.mTitleText);
        // The black title and the back icon apply even without attributes, unlike the background
        // and texts.
        mTitleText.setTextColor(Color.BLACK);
        mRightText = (TextView) findViewById(R.id.mRightText);
        ((ImageView)findViewById(R.id.mBackImageView)).setImageResource(R.mipmap.icon_back_login);
        if (attrs != null) {
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.TitleBar);
            String titleText = mTypedArray.getString(R.styleable.TitleBar_tb_1_title);
            mTitleText.setText(titleText);
            String rightText = mTypedArray.getString(R.styleable.TitleBar_tb_2_right_text);
            mRightText.setText(rightText);
            boolean rightTextVisible = mTypedArray.getBoolean(
                    R.styleable.TitleBar_tb_3_right_text_visible, false);
            // Same rule as TitleBar: the right text shows if tb_3_right_text_visible is true or
            // the text is non-empty, else it is GONE.
            if (rightTextVisible || !TextUtils.isEmpty(rightText)) {
                mRightText.setVisibility(View.VISIBLE);
            } else {
                mRightText.setVisibility(View.GONE);
            }
            // Without a right text color, general_text_color_5a5a5a is used.
            int rightTextColor = mTypedArray.getColor(
                    R.styleable.TitleBar_tb_4_right_text_color, getResources().getColor(R.color.general_text_color_5a5a5a));
            mRightText.setTextColor(rightTextColor);
            // Recycled after the last attribute read; the array must not be used afterwards.
            mTypedArray.recycle();
            setBackgroundResource(R.color.white);
        }
    }

    public void setRightTextVisible(int visible) {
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

    /**
     * Takes a color resource id, loaded as a ColorStateList so a selector resource can vary the
     * color by state such as enabled.
     */
    public void setRightTextColor(int colorRes) {
        mRightText.setTextColor(getResources().getColorStateList(colorRes));
    }

    /**
     * With a state-list color set, changing the enabled state can also change the shown color.
     */
    public void setRightTextEnable(boolean enable) {
        mRightText.setEnabled(enable);
    }
}
