/*
 * Shows a read-only summary of a finished payment (method, amount, date and commodity or shop)
 * taken entirely from intent extras. It marks its result as OK up front, so the screen that opened
 * it closes once this one finishes, whichever button is used.
 */
package com.caltatia.ttx.activities;

import android.view.View;
import android.widget.TextView;

import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pay_result)
public class PayResultActivity extends BaseActivity{

    public enum Type {
        Commodity, Shop
    }
    @ViewById
    View mGoOnSeeButton;
    @ViewById
    TextView mEndTypeTextView;
    @ViewById
    TextView mPayWayTextView;
    @ViewById
    TextView mOrderCashTextView;
    @ViewById
    TextView mPayDateTextView;
    @ViewById
    TextView mCommodityOrShopInformationTextView;

    @Extra
    Type type = Type.Commodity;
    @Extra
    String commodityOrShopInformation;
    @Extra
    String payType;
    @Extra
    String payMoney;
    @Extra
    String payDate;
    @AfterViews
    public void init(){
        if(type==Type.Shop)
            mEndTypeTextView.setText(R.string.shop_information);
        mPayWayTextView.setText(payType);
        mOrderCashTextView.setText(payMoney);
        mPayDateTextView.setText(payDate);
        mCommodityOrShopInformationTextView.setText(commodityOrShopInformation);
        // Set before any click, so every way of leaving this screen reports RESULT_OK to the
        // caller.
        setResult(RESULT_OK);
    }

    @Click(R.id.view_order_button)
    public void onViewOrderButtonClick(View view) {
        // Opens the order list and closes this screen; its RESULT_OK then closes the paying screen
        // as well.
        MyOrdersActivity_.intent(this).start();
        finish();

    }

    @Click(R.id.go_on_see_button)
    public void onGoOnSeeButtonClick(View view) {
        finish();
    }
}
