/*
 * Shows a merchant's phone, address and description, and acts on them. The data comes from the
 * fragment argument, or later from updateMerchantData, which stores it and reruns init to refill
 * the text views. Tapping the address opens the map screen with the merchant passed as the "data"
 * extra. The call button asks for confirmation in a WXAlertDialog and then opens the dialer,
 * offering a choice when several numbers are stored; each action does nothing when data is null.
 */
package com.caltatia.ttx.activities.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.dalvanix.framework.context.BasicSupportFragment;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.AddressMapActivity;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.models.Merchant;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_merchant_desc)
public class MerchantDescFragment extends BasicSupportFragment {

    @ViewById
    View root;
    @ViewById
    TextView mShopPhoneTextView;
    @ViewById
    TextView mShopAddressTextView;
    @ViewById
    TextView mMerchantDescTextView;

    @FragmentArg
    Merchant data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        // Returns the cached root after detaching it from any old parent, since a view can have
        // only one parent.
        if (this.root != null) {
            ViewParent parent = this.root.getParent();
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(this.root);
            }
            root = this.root;
        } else {
            root = super.onCreateView(inflater, container, savedInstanceState);
        }
        return root;
    }

    @AfterViews
    public void init() {
        // With no merchant, the text views keep whatever the layout or an earlier call put in
        // them.
        if (data != null) {
            mShopPhoneTextView.setText(data.phone);
            mShopAddressTextView.setText(data.address);
            // A null or empty description falls back to a fixed placeholder text.
            mMerchantDescTextView.setText(
                    TextUtils.isEmpty(data.desc) ? "该商家什么都没留下!" : data.desc);
        }
    }

    /**
     * Views are touched through init, so call this only once the view exists.
     */
    public void updateMerchantData(Merchant data) {
        this.data = data;
        init();
    }

    @Click(R.id.distanceAndAddressContainer)
    public void onAddressClick() {
        if (data != null) {
            Intent intent = new Intent(root.getContext(), AddressMapActivity.class);
            intent.putExtra("data", data);
            startActivity(intent);
        }
    }

    @Click(R.id.callButton)
    public void onPhoneClick(View v) {
        if (data == null) {
            return;
        }
        // A missing number shows a toast instead of the confirmation dialog.
        if (TextUtils.isEmpty(data.phone)) {
            ToastUtils.show(root.getContext(), "这个商家没有留下联系电话!");
        } else {
            WXAlertDialog dialog = new WXAlertDialog(root.getContext(), "是否要拨打该商户客服电话:" + data.phone, "确定拨打", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMorePhone();
                }
            });
            dialog.show();
        }
    }

    private void showMorePhone() {
        if (data != null) {
            String phone = data.phone;
            if (TextUtils.isEmpty(data.phone)) {
            } else if (phone.contains(",")) {
                final String[] phones = phone.split(",");
                AlertDialog.Builder builder = new AlertDialog.Builder(root.getContext());
                builder.setItems(phones, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call, so no call permission is needed.
                        Intent intent = new Intent(
                                Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phones[which])));
                        startActivity(intent);
                    }
                });
                builder.show();
            } else {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", phone)));
                startActivity(intent);
            }
        }
    }
}
