/*
 * Shows the installed app version and runs a silent update check on open, which only shows or
 * hides the new-version marker. The check-update button runs the same check with dialogTips set,
 * so the result is also reported, either as an update dialog or as a toast. The other View
 * handlers confirm through a WXAlertDialog before opening the website in a browser or copying the
 * public account name to the clipboard. A third handler lists phone numbers from a string array
 * and opens the dialer with the one picked.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.models.Version;
import com.caltatia.ttx.utils.AppUpdater;
import com.caltatia.ttx.utils.UpdateChecker;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    /**
     * Injected by AndroidAnnotations by matching view ids, so they are null until the views are
     * bound and are only safe to use from init onward.
     */
    @ViewById TextView mAppVersionTextView;
    @ViewById View mNewVersionTipsImageView;

    @AfterViews
    public void init(){
        // The version string returned by Util.getApplicaitonVersion fills the %s slot of the
        // label.
        mAppVersionTextView.setText(String.format("版本号%s", Util.getApplicaitonVersion(this)));

        // Passing false keeps the on-open check quiet: only the marker changes, and neither a
        // dialog nor a toast appears.
        checkUpdate(false);
    }

    public void onCompanyWebsiteClick(View v){
        WXAlertDialog dialog = new WXAlertDialog(this, "是否通过浏览器进入示例公司官网?", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the address to whichever app handles web links, so the page
                // opens outside this activity.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.company.example/"));
                startActivity(intent);
            }
        });
        dialog.show();
    }

    public void onWeChatPublicNumberClick(View v){
        WXAlertDialog dialog = new WXAlertDialog(this, "是否复制添客公众号到剪切板?", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager mgr = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // The text comes from a string resource, so changing the account name only needs
                // the resource changed.
                mgr.setText(getString(R.string.wechat_public_number_));
                ToastUtils.show(getApplicationContext(), "复制成功");
            }
        });
        dialog.show();
    }

    public void onContactUsClick(View v){
        // The dialog shows the entries of R.array.server_call, and the click handler reads the
        // same array, so which indexes the entry the user tapped; for example, tapping the second
        // row gives which = 1 and dials phones[1].
        new AlertDialog.Builder(this).setItems(R.array.server_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] phones = getResources().getStringArray(R.array.server_call);
                Uri uri = Uri.parse(String.format(Locale.CHINA, "tel:%s", phones[which]));
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        }).show();
    }

    public void onCheckUpdateClick(View v){
        checkUpdate(true);
    }

    /**
     * Both callbacks set the marker's visibility, so the marker always reflects the latest check,
     * whether it ran on open or from the button.
     */
    private void checkUpdate(final boolean dialogTips){
        UpdateChecker.checkUpdate(new UpdateChecker.OnCheckUpdateListener() {
            @Override
            public void onNeedUpdate(Version version) {
                mNewVersionTipsImageView.setVisibility(View.VISIBLE);
                if(dialogTips)
                    showUpdateDialog(version);
            }

            @Override
            public void onNoUpdate() {
                mNewVersionTipsImageView.setVisibility(View.GONE);
                if(dialogTips)
                    ToastUtils.show(getApplicationContext(), "已是最新版本!");
            }
        });
    }

    /**
     * Builds a non-cancelable DialogPlus, so back presses and outside taps do nothing and only the
     * update and dismiss buttons close it. The transparent background and zero padding leave all
     * of the framing to the dialog_update layout. autoSize scales the holder view, which is not
     * inflated through the auto-layout activity.
     */
    private void showUpdateDialog(final Version version){
        ViewHolder viewHolder = new ViewHolder(R.layout.dialog_update);
        DialogPlusBuilder dialogBuilder = DialogPlus.newDialog(this);
        dialogBuilder.setContentHolder(viewHolder);
        dialogBuilder.setGravity(Gravity.CENTER);
        dialogBuilder.setPadding(0,0,0,0);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setBackgroundColorResourceId(R.color.transparent);
        final DialogPlus dialog = dialogBuilder.create();
        AutoUtils.autoSize(dialog.getHolderView());

        TextView mNewVersionTextView = (TextView)dialog.findViewById(R.id.mNewVersionTextView);
        mNewVersionTextView.setText(String.format("最新版本：%s", version.newVersion));

        TextView mNewVersionDescTextView = (TextView)dialog.findViewById(R.id.mNewVersionDescTextView);
        mNewVersionDescTextView.setText(version.updateLog);

        Button mUpdateButton = (Button)dialog.findViewById(R.id.mUpdateButton);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AppUpdater is created with the new version and the APK URL and is not kept;
                // the dialog closes straight after.
                new AppUpdater(getCurrentContext(), version.newVersion, version.apkUrl);
                dialog.dismiss();
            }
        });

        View mDismissButton = dialog.findViewById(R.id.mDismissButton);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
