/*
 * Shows the signed-in user's profile page: certification state, avatar, balances, unread badges
 * and VIP progress, read from the locally stored User, plus a menu that opens the related screens.
 * It refreshes itself when an EventBus NewPush event arrives: it fetches the profile, saves it,
 * redraws, and loads the grade separately. Changing the avatar is a chain of callbacks: pick an
 * image, fetch an upload token, compress the image in the background, upload it to Qiniu, then
 * send the new key to the server. mProgressDialog and isCancelled are shared across that chain.
 * The dialog is shown at its start and dismissed at whichever step ends it.
 */
package com.caltatia.ttx.activities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.ImageUtils;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.caltatia.ttx.Application;
import com.caltatia.ttx.R;
import com.caltatia.ttx.activities.AboutActivity_;
import com.caltatia.ttx.activities.BindBankCardActivity_;
import com.caltatia.ttx.activities.BindedBankCardActivity_;
import com.caltatia.ttx.activities.CertificationActivity_;
import com.caltatia.ttx.activities.ExtractCashActivity_;
import com.caltatia.ttx.activities.HelpAndFeedbackActivity_;
import com.caltatia.ttx.activities.JoinLovingHeartAccountActivity_;
import com.caltatia.ttx.activities.LovingHeartAccountActivity_;
import com.caltatia.ttx.activities.MessageActivity_;
import com.caltatia.ttx.activities.MyInviteActivity_;
import com.caltatia.ttx.activities.MyLeaveActivity_;
import com.caltatia.ttx.activities.MyOrdersActivity;
import com.caltatia.ttx.activities.MyOrdersActivity_;
import com.caltatia.ttx.activities.SettingsActivity_;
import com.caltatia.ttx.activities.WalletDynamicActivity_;
import com.caltatia.ttx.activities.dialog.WXAlertDialog;
import com.caltatia.ttx.events.BasicEvent;
import com.caltatia.ttx.events.Events;
import com.caltatia.ttx.models.Grade;
import com.caltatia.ttx.models.LovelyAccount;
import com.caltatia.ttx.models.UnreadMsgCountVo;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.GetLovelyAccountApi;
import com.caltatia.ttx.net.apis.user.GetQiniuTokenApi;
import com.caltatia.ttx.net.apis.user.GetUserGradeApi;
import com.caltatia.ttx.net.apis.user.UserBaseInfoGetApi;
import com.caltatia.ttx.net.apis.user.userInfo.UpdateUserInfoApi;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EFragment(R.layout.fragment_personal)
public class PersonalFragment extends BasicSupportFragment {
    @ViewById
    TextView mMoneyTotalSpendTextView;
    @ViewById
    TextView mMoneyNotToTheAccountTextView;
    @ViewById
    TextView mConsumeMoneyTextView;
    @ViewById
    ImageView mCurrentVipLeaveImageView;
    @ViewById
    ImageView mNextVipLeaveImageView;
    @ViewById
    TextView mVipProgressTextView;
    @ViewById
    TextView mVipProgressDescTextView;
    @ViewById
    View mWalletDynamicFlagImageView;
    @ViewById
    View mNoMoreBalanceTips;
    @ViewById
    View mCertificatedContainer;
    @ViewById
    TextView mRealNameTextView;
    @ViewById
    TextView mAllOrderUnreadFlagTextView;
    @ViewById
    TextView mCompleteOrderUnreadFlagTextView;
    @ViewById
    TextView mWaitForTakeOverUnreadFlagTextView;
    @ViewById
    View mNotCertificationHintContainer;
    @ViewById
    SelectableRoundedImageView mHeaderImageView;
    @ViewById
    TextView mBalanceOfAccountTextView;
    @ViewById
    TextView mCurrentVipLeaveTextView;
    @ViewById
    ProgressBar mLeaveProgress;
    @ViewById
    ImageView mBankCardNotBindFlagImageView;
    @ViewById
    ImageView mNewMsgRemindImageView;
    @ViewById
    TextView mReturnCashRemindTextView;
    /**
     * Grade last received from the server, passed on to the cash-withdrawal screen. It stays 0
     * until a grade response has been applied.
     */
    private int vip;

    /**
     * Shared by the avatar-upload chain and the loving-heart account lookup; it is created in
     * init, so neither may start before the views are bound.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Set when the user cancels the progress dialog and polled by the Qiniu cancellation signal;
     * loadQiNiuToken resets it so an earlier cancel does not abort a new upload.
     */
    private boolean isCancelled = false;
    /**
     * Host activity captured in init; the grade icons and the toasts depend on it, so they only
     * work after init.
     */
    private Context ctx;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister in onDestroy, so events reach this
        // fragment only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    public void init() {
        // update does not touch ctx, so it can run before ctx is assigned; the grade code that
        // does need ctx only runs later, from network callbacks.
        update();
        ctx = getActivity();
        mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setMessage("请稍后~");
        // Cancelling the dialog (back key or outside touch) does not stop the running request
        // directly; it only raises the flag that the upload checks.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancelled = true;
            }
        });
    }

    /**
     * EventBus finds this handler by its name and delivers it on the main thread, so it may touch
     * views; only NewPush triggers a refresh from the server.
     */
    public void onEventMainThread(BasicEvent event) {
        if (event.action == Events.NewPush) {
            updateUserInformation();
        }
    }

    /**
     * Redraws everything from the stored User and does nothing when no one is signed in. It makes
     * no network call, so it is cheap to run after every save.
     */
    public void update() {
        if (User.hasUserLogined()) {
            User user = User.load();
            UnreadMsgCountVo unread = user.unreadMsgCountVo;

            // An identityFlag of 1 swaps the "not certified" hint for the container that shows the
            // real name; any other value does the reverse.
            if (user.identityFlag == 1) {
                mNotCertificationHintContainer.setVisibility(View.GONE);
                mCertificatedContainer.setVisibility(View.VISIBLE);
            } else {
                mNotCertificationHintContainer.setVisibility(View.VISIBLE);
                mCertificatedContainer.setVisibility(View.GONE);
            }

            mRealNameTextView.setText(user.idcardName);
            // The no-balance tip appears only when nothing is pending and something has been
            // spent, e.g. expected 0 and consumed 35.00.
            if (user.getTotalExpectAmount() == 0 && user.getTotalConsumeAmount() > 0) {
                mNoMoreBalanceTips.setVisibility(View.VISIBLE);
            } else {
                mNoMoreBalanceTips.setVisibility(View.GONE);
            }
            String logoUrl = user.getAvatar();
            if (logoUrl != null && logoUrl.startsWith("mipmap://")) { // 头像为内置资源
                logoUrl = logoUrl.replace("mipmap://", "");
                int res = mHeaderImageView.getResources().
                        getIdentifier(logoUrl, "mipmap", mHeaderImageView.getContext().getPackageName());
                Glide.with(Application.instance).load(res).asBitmap()
                        .placeholder(R.mipmap.ic_default_header_1).error(R.mipmap.ic_default_header_1).into(mHeaderImageView);
            } else {
                Glide.with(Application.instance).load(logoUrl).asBitmap()
                        .placeholder(R.mipmap.ic_default_header_1).error(R.drawable.ic_default_header_1).into(mHeaderImageView);
            }
            // Every amount is shown with two decimals, e.g. 12.5 becomes "12.50".
            mBalanceOfAccountTextView.setText(String.format(Locale.CHINA, "%.2f", user.getAviableBalance()));
            // The "not yet in account" figure adds the expected amount and the amount waiting to
            // join, e.g. 10.00 + 2.50 shows "12.50".
            mMoneyNotToTheAccountTextView.setText(String.format(Locale.CHINA, "%.2f", user.getTotalExpectAmount() + user.getWaitJoinAmount()));
            mMoneyTotalSpendTextView.setText(String.format(Locale.CHINA, "%.2f", user.getTotalConsumeAmount()));
            mConsumeMoneyTextView.setText(String.format(Locale.CHINA, "%.2f", user.getConsumeBalance()));

            // Badge text caps at two digits: a count of 120 shows "..." while 7 shows "7".
            int mAllOrderCount = unread.completeCount + unread.totalWaitCount;
            if (unread.completeCount > 0) {
                mAllOrderUnreadFlagTextView.setText(mAllOrderCount > 99 ? "..." : String.valueOf(mAllOrderCount));
                mAllOrderUnreadFlagTextView.setVisibility(View.VISIBLE);
            } else {
                mAllOrderUnreadFlagTextView.setVisibility(View.GONE);
            }
            // 屏蔽此红色小点
            mAllOrderUnreadFlagTextView.setVisibility(View.GONE);

            if (unread.completeCount > 0) {
                mCompleteOrderUnreadFlagTextView.setText(unread.completeCount > 99 ? "..." : String.valueOf(unread.completeCount));
                mCompleteOrderUnreadFlagTextView.setVisibility(View.VISIBLE);
            } else {
                mCompleteOrderUnreadFlagTextView.setVisibility(View.GONE);
            }

            // 屏蔽此红色点
            mCompleteOrderUnreadFlagTextView.setVisibility(View.GONE);

            if (unread.waitConfirmCount > 0) {
                mWaitForTakeOverUnreadFlagTextView.setText(unread.waitConfirmCount > 99 ? "..." : String.valueOf(unread.waitConfirmCount));
                mWaitForTakeOverUnreadFlagTextView.setVisibility(View.VISIBLE);
            } else {
                mWaitForTakeOverUnreadFlagTextView.setVisibility(View.GONE);
            }

            // Withdrawal and feedback counts share one dot, shown when their sum is positive;
            // INVISIBLE keeps the dot's layout space so nearby views do not shift.
            int mWalletDynamicCount = unread.withdrawCount + unread.feedbackCount;
            mWalletDynamicFlagImageView.setVisibility(mWalletDynamicCount > 0 ? View.VISIBLE : View.INVISIBLE);
            mNewMsgRemindImageView.setVisibility(unread.messageCount > 0 ? View.VISIBLE : View.INVISIBLE);

            // The bank-card dot marks an account with no card bound.
            mBankCardNotBindFlagImageView.setVisibility(!user.isBindingFlag() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Draws the VIP level, progress text, bar and icons from a grade. It returns early when the
     * grade is null or the views are not bound yet.
     */
    private void updateUserGradeInfo(Grade grade) {
        if (grade == null || mCurrentVipLeaveTextView == null) {
            return;
        }
        // Cached before any drawing so the withdrawal screen receives the latest grade.
        vip = grade.grade;
        mCurrentVipLeaveTextView.setText(String.format(Locale.CHINA, "VIP%d", grade.grade));
        // Grade 10 and above is treated as the top: the bar is set full at 100/100, only the
        // points are shown, and the next-level icon is hidden.
        if (grade.grade >= 10) {
            mVipProgressTextView.setText(String.format(Locale.CHINA, "%s", grade.integral));
            mVipProgressDescTextView.setText("");
            mVipProgressDescTextView.setVisibility(View.GONE);
            mLeaveProgress.setMax(100);
            mLeaveProgress.setProgress(100);

            mCurrentVipLeaveImageView.setImageResource(R.mipmap.icon_mine_v10);
            mNextVipLeaveImageView.setImageResource(R.mipmap.icon_mine_v10);

            mNextVipLeaveImageView.setVisibility(View.INVISIBLE);
        } else {
            // Below the top level, e.g. grade 3 with 250 of 400 points shows "250/400", says 150
            // points remain to VIP4, and sets the bar to max 400, progress 250.
            mVipProgressTextView.setText(String.format(Locale.CHINA, "%s/%s", grade.integral, grade.nextIntegral));
            mVipProgressDescTextView.setText(
                    String.format(Locale.CHINA, "距离VIP%d还有%d成长值(1元=1成长值)", grade.grade + 1, grade.nextIntegral - grade.integral));
            mVipProgressDescTextView.setVisibility(View.VISIBLE);

            mLeaveProgress.setMax(grade.nextIntegral);
            mLeaveProgress.setProgress(grade.integral);

            // Icon ids are built from the level number, e.g. icon_mine_v3 and icon_mine_v4 for
            // grade 3, so each level below 10 needs a matching mipmap and its successor.
            Resources res = ctx.getResources();
            int currentVipRes = res.getIdentifier("icon_mine_v" + grade.grade, "mipmap", ctx.getPackageName());
            int nextVipRes = res.getIdentifier("icon_mine_v" + (grade.grade + 1), "mipmap", ctx.getPackageName());
            mCurrentVipLeaveImageView.setImageResource(currentVipRes);
            mNextVipLeaveImageView.setImageResource(nextVipRes);
        }
    }

    /**
     * Only success is handled; on a network failure the grade views keep whatever they last
     * showed.
     */
    private void loadUserGradeInfo() {
        Api<BasicResult<Grade>> api = new GetUserGradeApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<Grade>>() {
            @Override
            public void onSuccess(BasicResult<Grade> o, Response<BasicResult<Grade>> response) {
                updateUserGradeInfo(o.data);
            }
        });
    }

    /**
     * Fetches the profile and the grade as two independent requests. The grade request is sent
     * right after the profile request without waiting for it, so either may finish first.
     */
    public void updateUserInformation() {
        Api<BasicResult<User>> api = new UserBaseInfoGetApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<User>>() {
            @Override
            public void onSuccess(BasicResult<User> o, Response<BasicResult<User>> response) {
                try {
                    if (o != null && o.isOk()) {
                        User user = o.getData();
                        if (user != null) {
                            // The fresh profile is given the locally stored token, and the stored
                            // avatar when its own is empty, so that saving it does not replace
                            // those stored values with blanks.
                            user.setToken(User.load().getToken());
                            if (TextUtils.isEmpty(user.getAvatar())) {
                                user.setAvatar(User.load().getAvatar());
                            }
                            user.save();

                            // Redrawn only after save, because update reads from the stored User
                            // rather than this object.
                            update();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        loadUserGradeInfo();
    }

    /**
     * One handler for all menu entries. Most simply open a screen; withdrawal, bank-card
     * management and the loving-heart account check state first.
     */
    @Click({R.id.mMsgButton, R.id.mNotCertificationHintContainer, R.id.mVipDescImageView, R.id.mAllOrderButton,
            R.id.mViewFinishedOrderButton, R.id.mViewWaitToTakeOverOrderButton, R.id.mExtractCashButton, R.id.mWalletDynamicButton,
            R.id.mBankCardManageButton, R.id.mGoodGiftForReferralButton, R.id.mSettingButton, R.id.mHelpAndFeedbackButton,
            R.id.mAboutTTXButton, R.id.mLovingHeartAccountButton
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mMsgButton: // 消息
                MessageActivity_.intent(this).start();
                break;
            case R.id.mNotCertificationHintContainer:
                CertificationActivity_.intent(this).start();
                break;
            case R.id.mVipDescImageView:
                MyLeaveActivity_.intent(this).start();
                break;
            case R.id.mAllOrderButton:
                MyOrdersActivity_.intent(this).type(MyOrdersActivity.Type.All).start();
                break;
            case R.id.mViewFinishedOrderButton: // 完结订单
                MyOrdersActivity_.intent(this).type(MyOrdersActivity.Type.Complete).start();
                break;
            case R.id.mViewWaitToTakeOverOrderButton: // 待接机的订单
                MyOrdersActivity_.intent(this).type(MyOrdersActivity.Type.WaitToTakeOver).start();
                break;
            case R.id.mExtractCashButton: // 提现
                // Withdrawal checks certification first and card binding second; each failed check
                // shows its dialog and stops, so an uncertified user never sees the card prompt.
                if (User.load().identityFlag != 1) {
                    showCertification();
                    return;
                }

                if (User.load().bindingFlag != 1) {
                    showBindBankCardRemindDialog();
                    return;
                }

                // Passes the cached grade, which is still 0 if no grade response has arrived yet.
                ExtractCashActivity_.intent(this).vip(vip).start();
                break;
            case R.id.mWalletDynamicButton: // 钱包动态
                WalletDynamicActivity_.intent(this).start();
                break;
            case R.id.mBankCardManageButton: // 银行卡管理
                // Signed-out users get no response here; signed-in users must be certified, then
                // go to the bound-card screen or the binding screen depending on the binding flag.
                if (User.hasUserLogined()) {
                    if (User.load().identityFlag != 1) {
                        showCertification();
                        return;
                    }

                    if (User.load().isBindingFlag()) {
                        BindedBankCardActivity_.intent(this).start();
                    } else {
                        BindBankCardActivity_.intent(this).start();
                    }
                }
                break;
            case R.id.mGoodGiftForReferralButton: // 推荐有好礼
                MyInviteActivity_.intent(this).start();
                break;
            case R.id.mSettingButton: // 设置
                SettingsActivity_.intent(this).start();
                break;
            case R.id.mHelpAndFeedbackButton: //帮助与反馈
                HelpAndFeedbackActivity_.intent(this).start();
                break;
            case R.id.mAboutTTXButton: // 关于天天行
                AboutActivity_.intent(this).start();
                break;
            case R.id.mLovingHeartAccountButton: // 爱心账户
                // false means the progress dialog is shown while the account is fetched.
                loadLovelyAccount(false);
                break;
        }
    }

    /**
     * Asks the user to bind a card; the positive button opens the binding screen and the negative
     * button has no listener, so it only closes the dialog.
     */
    private void showBindBankCardRemindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.hint_not_bind_bank_card);
        builder.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BindBankCardActivity_.intent(PersonalFragment.this).start();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Same pattern as the card prompt, but with a title; the positive button opens certification.
     */
    private void showCertification() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.hint_not_certification);
        builder.setTitle("提示");
        builder.setPositiveButton("去认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CertificationActivity_.intent(PersonalFragment.this).start();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Click(R.id.mHeaderImageView)
    public void onHeaderClick() {
        // Confirms first; only the confirm button starts the picker, in single-image mode with a
        // camera option, under request code 1.
        WXAlertDialog dialog = new WXAlertDialog(getActivity(), "是否要修改头像?", "修改", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                startActivityForResult(intent, 1);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker started in onHeaderClick; results with other codes or
        // a non-OK result are ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                // Only the first selected path is used; an empty or missing list starts nothing,
                // so the progress dialog is never shown.
                if (paths != null && !paths.isEmpty()) {
                    loadQiNiuToken(paths.get(0));
                }
            }
        }
    }

    /**
     * First step of the avatar chain: it shows the dialog and clears the cancel flag before
     * requesting the upload token.
     */
    private void loadQiNiuToken(final String logoPath) {
        mProgressDialog.show();
        isCancelled = false;
        Api<BasicResult<String>> api = new GetQiniuTokenApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> o, Response<BasicResult<String>> response) {
                // On success the dialog stays up because the chain continues; each failure path
                // here dismisses it, since nothing later will.
                if (o.isOk()) {
                    compressImage(logoPath, o.data);
                } else {
                    ToastUtils.show(ctx.getApplicationContext(), o.getMessage());
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                ToastUtils.show(ctx.getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Compresses the image on a background thread and hands the result to the upload on the main
     * thread.
     */
    private void compressImage(String path, String token) {
        new AsyncTask<String, Void, Boolean>() {
            private String path;
            private String token;

            @Override
            protected Boolean doInBackground(String[] params) {
                // Arguments arrive in the order passed to execute: the source path, then the
                // token.
                path = params[0];
                token = params[1];
                boolean compressed;

                try {
                    // The compressed copy is written to a fixed file in the app's private storage,
                    // so each new avatar overwrites the last temporary one.
                    File saveFile = ctx.getFileStreamPath("temp_header.jpg");
                    compressed = ImageUtils.compressAndSaveImage(path, saveFile.getAbsolutePath(), 480, 800, 200);
                    // The path is switched to the compressed copy only on success; on failure or
                    // an exception nothing is uploaded.
                    if (compressed) {
                        path = saveFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    compressed = false;
                }
                return compressed;
            }

            @Override
            protected void onPostExecute(Boolean compressed) {
                // Runs on the main thread, so the failure branch can toast and dismiss directly.
                if (compressed) {
                    uploadUserLogo(path, token);
                } else {
                    ToastUtils.show(ctx.getApplicationContext(), "头像修改失败!");
                    mProgressDialog.dismiss();
                }
            }
        }.execute(path, token);
    }

    private void uploadUserLogo(final String logoPath, String token) {
        // Per the inline notes, files above 512 KB are uploaded in 256 KB pieces, e.g. a 600 KB
        // image goes up as three chunks; connect and response timeouts are 10 and 60 seconds.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)         //分片上传时，每片的大小
                .putThreshhold(512 * 1024)    //启用分片上传阀值
                .connectTimeout(10)                // 链接超时，单位秒
                .responseTimeout(60)               // 服务器响应超时，单位秒
                .build();

        UploadManager uploadManager = new UploadManager(config);

        // The storage key combines the user id and the current time in milliseconds, e.g.
        // "42_<millis>.png", so successive uploads get distinct keys.
        uploadManager.put(logoPath, String.format("%s_%d.png", User.load().getId(), System.currentTimeMillis()), token,
                new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // On success the key is sent to the server and the local compressed file
                        // is deleted; the dialog stays up until updateUserLogo finishes.
                        if (info.isOK()) {
                            updateUserLogo(key);

                            new File(logoPath).delete();
                        } else {
                            mProgressDialog.dismiss();
                            ToastUtils.show(ctx.getApplicationContext(), "头像修改失败!");
                        }
                    }
                },
                new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            // Progress is not reported; the dialog shows no percentage.
                            public void progress(String key, double percent) {
                            }
                        },
                        new UpCancellationSignal() {
                            // Polled by the upload, so cancelling the progress dialog stops an
                            // upload already in progress.
                            public boolean isCancelled() {
                                return isCancelled;
                            }
                        }));
    }

    /**
     * Last step of the avatar chain: it sends the uploaded key as the new avatar and stores the
     * avatar value the server returns.
     */
    private void updateUserLogo(String logoUrl) {
        Api<BasicResult<HashMap<String, String>>> api = new UpdateUserInfoApi(logoUrl, null);
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<HashMap<String, String>>>() {
            @Override
            public void onSuccess(BasicResult<HashMap<String, String>> o, Response<BasicResult<HashMap<String, String>>> response) {
                if (o.isOk()) {
                    ToastUtils.show(ctx.getApplicationContext(), "头像修改成功");
                    // The stored avatar comes from the response's "avatar" entry, not from the key
                    // that was sent, and the page is redrawn from storage afterwards.
                    User.load().setAvatar(o.data.get("avatar"));
                    User.load().save();

                    update();
                } else {
                    ToastUtils.show(ctx.getApplicationContext(), o.getMessage());
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<HashMap<String, String>>> response) {
                ToastUtils.show(ctx.getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<HashMap<String, String>>> response) {
                // onEnd dismisses the dialog for both success and failure, ending the chain.
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * isOnlyHint decides whether the progress dialog is shown; the dismiss in onEnd runs either
     * way.
     */
    private void loadLovelyAccount(final boolean isOnlyHint) {
        if (!isOnlyHint) {
            mProgressDialog.show();
        }
        Api<BasicResult<LovelyAccount>> api = new GetLovelyAccountApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<LovelyAccount>>() {
            @Override
            public void onSuccess(BasicResult<LovelyAccount> o, Response<BasicResult<LovelyAccount>> response) {
                if (o.isOk()) {
                    // A successful lookup opens the account screen with the returned data; code
                    // 2048 opens the join screen, and any other error only shows the server's
                    // message.
                    LovingHeartAccountActivity_.intent(PersonalFragment.this).data(o.data).start();
                } else {
                    if (o.code == 2048) {
                        JoinLovingHeartAccountActivity_.intent(PersonalFragment.this).start();
                    } else {
                        ToastUtils.show(ctx.getApplicationContext(), o.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<LovelyAccount>> response) {
                ToastUtils.show(ctx.getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult<LovelyAccount>> response) {
                mProgressDialog.dismiss();
            }
        });
    }
}
