/*
 * Takes a search term and forwards it to the list screen chosen by the type extra: commodity list,
 * time-limited discount list, or merchant list filtered by city. It then closes itself. Both the
 * keyboard search action and the title bar's right button lead to onRightClick.
 */
package com.caltatia.ttx.activities;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseActivity {
    /**
     * TYPE_MERCHANT is never compared directly: any type other than the two commodity codes falls
     * through to the merchant search.
     */
    public static final int TYPE_COMMODITY = 11;
    public static final int TYPE_COMMODITY_TIME_LIMIT_DISCOUNT = 12;
    public static final int TYPE_MERCHANT = 2;

    @Extra
    int type = TYPE_COMMODITY;
    @Extra
    String city;

    @ViewById
    EditText mSearchView;

    @AfterViews
    public void init() {
        // Reacts to the search action key. Returning false keeps the default editor handling.
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 搜索
                    onRightClick(null);
                }
                return false;
            }
        });

        // Only TYPE_COMMODITY gets the commodity hint; the discount and merchant types both get
        // the shop-or-commodity hint.
        if (type == TYPE_COMMODITY) {
            mSearchView.setHint(R.string.hint_search_commodity);
        } else {
            mSearchView.setHint(R.string.hint_search_shop_or_commodity);
        }

        if (!TextUtils.isEmpty(city)) {
            // Removes the special-administrative-region suffix from the name, so only the
            // remaining part is passed as city to the merchant list.
            city = city.replaceAll("特别行政区", "");
        }
        
    }

    @Override
    public void onRightClick(View v) {
        String searchText = mSearchView.getText().toString();
        // Empty text shows a hint toast and keeps the screen open; whitespace-only text has length
        // above zero and is searched as is.
        if (TextUtils.isEmpty(searchText)) {
            ToastUtils.show(getApplicationContext(), R.string.hint_input_search_content);
        } else {
            if (type == TYPE_COMMODITY) {
                CommodityListActivity_.intent(this).search(true).searchTag(searchText).start();
            } else if (type == TYPE_COMMODITY_TIME_LIMIT_DISCOUNT) {
                TimeLimitDiscountActivity_.intent(this).search(true).searchTag(searchText).start();
            } else {
                MerchantListActivity_.intent(getCurrentContext()).search(true).city(city).selectedType("").searchTag(searchText).start();
            }
            // Finishing after the start means going back from the results skips this screen.
            finish();
        }
    }
}
