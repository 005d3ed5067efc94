// Replacement for ultra-ptr's PtrClassicFrameLayout (the load-more fork the app uses): written from the app's callers.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A PtrFrameLayout with a text header and footer; the header tells when its screen last refreshed. */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    /**
     * Update times live only in this static map, so they start empty in each new process;
     * ultra-ptr's classic header keeps them in shared preferences, under the same class-name key.
     */
    private static final Map<String, Long> LAST_UPDATE = new HashMap<>();
    private String mLastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHeaderView = indicator(context, Gravity.TOP);
        mFooterView = indicator(context, Gravity.BOTTOM);
    }

    private TextView indicator(Context context, int gravity) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        v.setVisibility(View.INVISIBLE);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return v;
    }

    /** The header's "last updated" time is kept per class of this object (e.g. the screen). */
    public void setLastUpdateTimeHeaderRelateObject(Object object) {
        mLastUpdateKey = object == null ? null : object.getClass().getName();
    }

    @Override
    protected void onComplete(int status) {
        if (status == REFRESHING && mLastUpdateKey != null) LAST_UPDATE.put(mLastUpdateKey, System.currentTimeMillis());
    }

    @Override
    protected void onStatusChanged(int status, float offset) {
        String header;
        if (status == REFRESHING) header = "正在刷新...";
        else header = offset >= mHeaderView.getHeight() ? "释放立即刷新" : "下拉刷新";
        Long last = mLastUpdateKey == null ? null : LAST_UPDATE.get(mLastUpdateKey);
        if (last != null) {
            header += "\n上次更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(last));
        }
        ((TextView) mHeaderView).setText(header);
        String footer;
        if (status == LOADING_MORE) footer = "正在加载...";
        else footer = -offset >= mFooterView.getHeight() ? "释放立即加载" : "上拉加载更多";
        ((TextView) mFooterView).setText(footer);
    }
}
