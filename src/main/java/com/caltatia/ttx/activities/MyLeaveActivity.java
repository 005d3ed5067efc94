/*
 * Shows the logged-in user's points against nine fixed point ranges. It finds the range that holds
 * the points, labels the bar with that range's bounds, shows the icons for that level and the
 * next, and fills the bar by how far the points lie through the range. Placement takes two layout
 * passes: the bar's percent width is set first, then after the root is laid out the indicator
 * container is widened, and after that layout the indicator is moved to the end of the filled
 * part. Without a login it shows a toast and closes.
 */
package com.caltatia.ttx.activities;

import android.os.Build;
import android.support.percent.PercentFrameLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.models.User;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_leave)
public class MyLeaveActivity extends BaseActivity {

    @ViewById
    TextView mProgressMinTextView, mProgressMaxTextView, mCurrentIntegralTextView;
    @ViewById
    View mLeaveProgress, mGradeIndicator, mLeaveProgressContainer, mGradeIndicatorContainer, root;
    @ViewById
    ImageView mLeftVipImageView, mRightVipImageView;

    private int integral = 1500;
    private ArrayList<GradeArea> gradeAreas = new ArrayList<>(8);

    @AfterViews
    public void init() {
        if(User.hasUserLogined()) {
            integral = User.load().getIntegral();
            // Bounds are inclusive and neighbouring ranges share edge values: 1 is in both of the
            // first two ranges and 160000 in the last two. The scan below takes the first match,
            // so 1 is grade 0 and 160000 is grade 7.
            gradeAreas.add(new GradeArea(0, 1));
            gradeAreas.add(new GradeArea(1, 1000));
            gradeAreas.add(new GradeArea(1001, 5000));
            gradeAreas.add(new GradeArea(5001, 10000));
            gradeAreas.add(new GradeArea(10001, 20000));
            gradeAreas.add(new GradeArea(20001, 40000));
            gradeAreas.add(new GradeArea(40001, 80000));
            gradeAreas.add(new GradeArea(80001, 160000));
            gradeAreas.add(new GradeArea(160000, Integer.MAX_VALUE));
            mCurrentIntegralTextView.setText(integral + "积分");
            GradeArea currentArea = null;
            int currentGrade = 0;
            // Linear scan for the first range that contains the points; its index is the grade
            // used for the labels and icons. Example: 3000 points matches index 2 (1001–5000).
            for (int i = 0; i < gradeAreas.size(); i++) {
                GradeArea gradeArea = gradeAreas.get(i);
                if (gradeArea.isThisGradeArea(integral)) {
                    currentArea = gradeArea;
                    currentGrade = i;
                    break;
                }
            }
            // Points below 0 match no range, so they fall back to the first range with the grade
            // left at 0.
            if (currentArea == null) {
                currentArea = gradeAreas.get(0);
            }
            mProgressMinTextView.setText(String.valueOf(currentArea.getMin()));
            // Only the last range reaches Integer.MAX_VALUE, so its upper label is written as text
            // instead of that raw number.
            if(currentGrade == 8) {
                mProgressMaxTextView.setText(">160000");
            } else {
                mProgressMaxTextView.setText(String.valueOf(currentArea.getMax()));
            }
            // The left icon is the current grade and the right icon the next one; for example,
            // grade 2 shows v2 and v3.
            switch (currentGrade) {
                case 0:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v0);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v1);
                    break;
                case 1:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v1);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v2);
                    break;
                case 2:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v2);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v3);
                    break;
                case 3:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v3);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v4);
                    break;
                case 4:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v4);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v5);
                    break;
                case 5:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v5);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v6);
                    break;
                case 6:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v6);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v7);
                    break;
                case 7:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v7);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v8);
                    break;
                case 8:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v8);
                    // The top grade has no next level, so the right icon is cleared.
                    mRightVipImageView.setImageBitmap(null);
                    break;
                default:
                    mLeftVipImageView.setImageResource(R.mipmap.icon_v0);
                    mRightVipImageView.setImageResource(R.mipmap.icon_v1);
                    break;
            }

            // This is the fraction of the way through the current range and becomes the bar's
            // width share. For 3000 points it is (3000-1001)/(5000-1001) ≈ 0.50.
            final float percent = currentArea.getPercent(integral);
            PercentFrameLayout.LayoutParams lp = (PercentFrameLayout.LayoutParams) mLeaveProgress.getLayoutParams();
            // Changing the percent info alone does not relayout; setting the params back on the
            // view requests a new layout with the new width.
            lp.getPercentLayoutInfo().widthPercent = percent;
            mLeaveProgress.setLayoutParams(lp);

            // Pixel widths are only known after layout, so indicator placement waits for the
            // root's next global layout pass.
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call so it runs only once.
                    // removeOnGlobalLayoutListener exists from API 16 on; older versions need the
                    // older method name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    setGradeIndicator(percent);
                }
            });
        } else {
            ToastUtils.show(getApplicationContext(), "请先登录");
            finish();
        }
    }

    /**
     * Widens the indicator container to the bar container's width plus the indicator's own width,
     * so the indicator can sit at the far end of a full bar without being cut off. It then waits
     * for that new size to be laid out before moving the indicator.
     */
    private void setGradeIndicator(float percent) {
        ViewGroup.LayoutParams lp = mGradeIndicatorContainer.getLayoutParams();
        lp.width = mLeaveProgressContainer.getWidth() + mGradeIndicator.getWidth();
        mGradeIndicatorContainer.setLayoutParams(lp);
        mGradeIndicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mGradeIndicatorContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mGradeIndicatorContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // The indicator's left edge goes to the end of the filled part, in pixels, taken
                // from the filled view's laid-out width.
                mGradeIndicator.setX(mLeaveProgress.getWidth());
            }
        });
    }

    /**
     * A point range whose bounds are both inclusive.
     */
    private class GradeArea{
        public int min;
        public int max;

        public GradeArea(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public boolean isThisGradeArea(int integral) {
            return integral >= min && integral <= max;
        }

        public float getPercent(int integral) {
            // Above 160000 the bar is always full; otherwise the last range's upper bound of
            // Integer.MAX_VALUE would give a fraction near zero, for example
            // 40000/(MAX_VALUE-160000).
            if(integral > 160000) {
                return 1.0f;
            }
            // Float division prevents truncation to 0. For example, 500 points in 1–1000 gives
            // 499/999 ≈ 0.4995, and 0 points in 0–1 gives 0.
            return ((float) integral - min) / ((float) max - min);
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }
    }
}
