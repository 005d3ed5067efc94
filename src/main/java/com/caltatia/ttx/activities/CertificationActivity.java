/*
 * Collects a real name, an ID number and front and back ID photos, then submits them for identity
 * verification. init sends away users who are not logged in or whose stored idVerifyReqFlag is 1,
 * and makes the fields read-only when the stored user has identityFlag 1. Submission is a chain of
 * stages: field checks, a token request, background compression of both photos into app-private
 * files, two uploads one after the other that share the token, and then the certification request
 * with both upload keys. The path fields carry state between these stages, and one non-cancelable
 * progress dialog covers the whole chain.
 */
package com.caltatia.ttx.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.bumptech.glide.Glide;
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
import com.dalvanix.framework.common.Util;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;
import com.caltatia.ttx.events.RequestCodes;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.CertificationApi;
import com.caltatia.ttx.net.apis.user.GetQiniuTokenApi;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_certification)
public class CertificationActivity extends BaseActivity {
    @ViewById
    View mCertificationAtOnceButton;
    @ViewById
    View mTipsTextView;
    @ViewById
    View mCertificatedFlagTextView;
    @ViewById
    ImageView mCertificateImageView;
    @ViewById
    ImageView mCertificateReverseImageView;
    @ViewById
    EditText mIdCardNumberEditText;
    @ViewById
    EditText mRealNameEditText;
    @ViewById
    View mCertificateContainer;

    /**
     * Local path of the chosen front photo; only onActivityResult sets it, and submission requires
     * it to be non-empty.
     */
    private String selectCertificatePath;
    /**
     * Key under which the front photo was uploaded; it is joined with the reverse key in the
     * certification request.
     */
    private String uploadedSelectCertificatePath;
    /**
     * Absolute path of the compressed front copy; uploadCertificateImage compares its imagePath
     * against this to tell the first upload from the second.
     */
    private String compressedSelectCertificatePath;
    /**
     * The same three roles for the reverse photo: the picked path, the upload key and the
     * compressed copy.
     */
    private String selectedCertificateReversePath;
    private String uploadedSelectedCertificateReversePath;
    private String compressedSelectedCertificateReversePath;

    /**
     * Shown when submission starts and dismissed only on a failure or in the final request's
     * onEnd, so the user cannot interact partway through the chain.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Runs once the views are bound; every early exit finishes the activity before any dialog or
     * listener is set up.
     */
    @AfterViews
    public void init() {
        if (!User.hasUserLogined()) {
            ToastUtils.show(getApplicationContext(), "请先登录");
            finish();
            return;
        }

        // 1 is the value requestCertification saves after a submit it accepts, so a user who
        // already submitted goes straight to the review screen.
        if (User.load().idVerifyReqFlag == 1) {
            CertificationReviewActivity_.intent(this).start();
            finish();
            return;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);

        // The keyboard's done action on the ID field runs the same validation and submission as
        // the button; returning false leaves the default editor handling in place.
        mIdCardNumberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onCertificationAtOnceClick();
                }
                return false;
            }
        });

        // Read-only mode: the stored name and a masked number are shown, and the submit button,
        // photo area and tips are hidden.
        if (User.load().identityFlag == 1) {
            mRealNameEditText.setEnabled(false);
            mRealNameEditText.setText(User.load().idcardName);
            mCertificatedFlagTextView.setVisibility(View.VISIBLE);
            mIdCardNumberEditText.setEnabled(false);
            String idcard = User.load().idcard;

            // Masks every character except the first and last; for example an 18-character number
            // becomes its first digit, 16 asterisks and its last character, and a 1-character
            // number is shown unchanged.
            StringBuilder sb = new StringBuilder();
            int length = idcard.length();
            for (int i = 0; i < length; i++) {
                if (i == 0 || i == length - 1) {
                    sb.append(idcard.charAt(i));
                } else {
                    sb.append("*");
                }
            }
            mIdCardNumberEditText.setText(sb.toString());
            mCertificationAtOnceButton.setVisibility(View.GONE);
            mCertificateContainer.setVisibility(View.GONE);
            mTipsTextView.setVisibility(View.GONE);
        } else {

            User user = User.load();

            // Stored name and number are prefilled and locked only when both are present;
            // otherwise both stay editable and empty.
            if (!TextUtils.isEmpty(user.idcardName)
                    && !TextUtils.isEmpty(user.idcard)) {
                mRealNameEditText.setText(user.idcardName);
                mRealNameEditText.setEnabled(false);

                mIdCardNumberEditText.setText(user.idcard);
                mIdCardNumberEditText.setEnabled(false);
            }

            Util.showInputMethod(this, mRealNameEditText);

            // Blocking notice that can only be closed with its single button, shown every time the
            // editable form opens.
            new AlertDialog.Builder(this)
                    .setTitle("重要提示")
                    .setMessage("您每天有3次机会可以进行实名认证，请仔细核实您的实名认证信息!")
                    .setPositiveButton("已知晓", null)
                    .setCancelable(false)
                    .show();

        }
    }

    /**
     * Opens the picker in single-image mode with a camera option; the request code lets
     * onActivityResult know which side was picked.
     */
    @Click(R.id.mCertificateImageView)
    public void onCertificateImageViewClick() {
        Intent intent = new Intent(
                getApplicationContext(),
                MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        startActivityForResult(intent, RequestCodes.REQUEST_SELECT_CERTIFICATE);
    }

    /**
     * Same picker as the front photo, told apart only by its request code.
     */
    @Click(R.id.mCertificateReverseImageView)
    public void onCertificateReverseImageViewClick() {
        Intent intent = new Intent(
                getApplicationContext(),
                MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        startActivityForResult(intent, RequestCodes.REQUEST_SELECT_CERTIFICATE_REVERSE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored, so a previous selection and its preview stay in
        // place.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCodes.REQUEST_SELECT_CERTIFICATE) {
                ArrayList<String> result = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (result != null && !result.isEmpty()) {
                    // Single mode, so only the first returned path is used; an empty or missing
                    // list leaves the previous selection unchanged.
                    selectCertificatePath = result.get(0);
                    // The front placeholder is used while loading, for a null path and on load
                    // error, so the view never shows a blank image.
                    Glide.with(this)
                            .load(selectCertificatePath)
                            .placeholder(R.mipmap.ic_upload_front_bg)
                            .fallback(R.mipmap.ic_upload_front_bg)
                            .error(R.mipmap.ic_upload_front_bg)
                            .into(mCertificateImageView);
                }
            } else if (requestCode == RequestCodes.REQUEST_SELECT_CERTIFICATE_REVERSE) {
                ArrayList<String> result = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (result != null && !result.isEmpty()) {
                    selectedCertificateReversePath = result.get(0);
                    Glide.with(this)
                            .load(selectedCertificateReversePath)
                            .placeholder(R.mipmap.ic_upload_back_bg)
                            .fallback(R.mipmap.ic_upload_back_bg)
                            .error(R.mipmap.ic_upload_back_bg)
                            .into(mCertificateReverseImageView);
                }
            } else if (requestCode == RequestCodes.REQUEST_CERTIFICATION_MANUAL) {
                finish();
            }
        }
    }

    /**
     * Checks run in order, name, number, number length and then both photos, and the first failure
     * shows a toast and stops before any network call.
     */
    @Click(R.id.mCertificationAtOnceButton)
    public void onCertificationAtOnceClick() {
        String realName = mRealNameEditText.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.show(getApplicationContext(), "请输入真实姓名!");
            return;
        }

        String idCardNumber = mIdCardNumberEditText.getText().toString();
        if (TextUtils.isEmpty(idCardNumber)) {
            ToastUtils.show(getApplicationContext(), "请输入身份证号码!");
            return;
        }

        // Only 15- or 18-character numbers pass; the check counts characters and does not look at
        // their content.
        if (idCardNumber.length() != 15 && idCardNumber.length() != 18) {
            ToastUtils.show(getApplicationContext(), "身份证号码位数不对!");
            return;
        }

        if (TextUtils.isEmpty(selectCertificatePath) || TextUtils.isEmpty(selectedCertificateReversePath)) {
            ToastUtils.show(getApplicationContext(), "请选择身份证正反面照片!");
            return;
        }

        mProgressDialog.show();
        loadQiNiuToken();
    }

    /**
     * Read by the upload cancellation signal; loadQiNiuToken resets it to false at the start of
     * each submission.
     */
    private boolean isCancelled = false;

    /**
     * Fetches the upload token; on success the token is passed to compression, and any failure
     * dismisses the dialog so the user can try again.
     */
    private void loadQiNiuToken() {
        mProgressDialog.show();
        isCancelled = false;
        Api<BasicResult<String>> api = new GetQiniuTokenApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                if (result.isOk()) {
                    //开始上传照片
                    compressImage(result.data);
                } else {
                    ToastUtils.show(getApplicationContext(), result.getMessage());
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult<String>> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Compresses both photos on a background thread, because image decoding would block the UI
     * thread; uploading starts in onPostExecute on the main thread.
     */
    private void compressImage(String token) {
        AsyncTask<String, Void, Boolean> asyncTask = new AsyncTask<String, Void, Boolean>() {
            // The token is kept on the task because onPostExecute receives only the success flag.
            private String token;

            @Override
            protected Boolean doInBackground(String... params) {
                this.token = params[0];
                boolean success;
                try {
                    // Fixed file names in the app's private files directory, so each submission
                    // overwrites the previous temporary copies.
                    File compressedCertificatePath = getFileStreamPath("temp_certificate.jpg");
                    // The reverse photo is still compressed if the front one fails; success ends
                    // up true only if both calls return true, and any exception makes it false.
                    success = ImageUtils.compressAndSaveImage(selectCertificatePath, compressedCertificatePath.getAbsolutePath(),
                            480, 800, 200);
                    compressedSelectCertificatePath = compressedCertificatePath.getAbsolutePath();
                    File compressedCertificateReversePath = getFileStreamPath("temp_certificate_reverse.jpg");
                    if (ImageUtils.compressAndSaveImage(selectedCertificateReversePath,
                            compressedCertificateReversePath.getAbsolutePath(), 480, 800, 200) && success) {
                        success = true;
                    } else {
                        success = false;
                    }
                    compressedSelectedCertificateReversePath = compressedCertificateReversePath.getAbsolutePath();
                } catch (Exception e) {
                    success = false;
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Only the front upload starts here; its completion handler starts the reverse
                // upload.
                if (success) {
                    //开始上传
                    uploadCertificateImage(compressedSelectCertificatePath, this.token);
                } else {
                    ToastUtils.show(getApplicationContext(), "证件照上传失败!");
                    mProgressDialog.dismiss();
                }
            }
        };
        asyncTask.execute(token);
    }

    /**
     * Uploads one file; the completion callback either chains to the reverse photo with the same
     * token or, after the reverse photo, sends the certification request.
     */
    private void uploadCertificateImage(final String imagePath, final String token) {
        // Files larger than 512 KB are sent in 256 KB chunks; timeouts are in seconds, 10 to
        // connect and 60 for the response.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时，单位秒
                .responseTimeout(60) // 服务器响应超时，单位秒
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // The key has the form <user id>_<current millis>.png, so repeated uploads by one user get
        // different keys.
        String key = String.format("%s_%d.png", User.load().getId(), System.currentTimeMillis());
        uploadManager.put(imagePath, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            // The path comparison is the only way this shared callback tells the
                            // front upload from the reverse one.
                            if (imagePath.equals(compressedSelectCertificatePath)) {
                                uploadedSelectCertificatePath = key;
                                uploadCertificateImage(compressedSelectedCertificateReversePath,
                                        token);
                            } else {
                                uploadedSelectedCertificateReversePath = key;
                                requestCertification();
                            }
                            // A temporary file is deleted only after a successful upload; after a
                            // failure it stays until the next submission overwrites it.
                            new File(imagePath).delete();
                        } else {
                            // A failed upload on either side stops the chain, and the user has to
                            // submit again from the start, including a new token.
                            mProgressDialog.dismiss();
                            ToastUtils.show(getApplicationContext(), "证件照上传失败!");
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {

                            }
                        }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return isCancelled;
                    }
                }));
    }

    /**
     * Checks the fields again at the end of the chain, then sends the name, the number and both
     * upload keys.
     */
    private void requestCertification() {
        String realName = mRealNameEditText.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.show(getApplicationContext(), "请输入真实姓名!");
            return;
        }

        String idCardNumber = mIdCardNumberEditText.getText().toString();
        if (TextUtils.isEmpty(idCardNumber)) {
            ToastUtils.show(getApplicationContext(), "请输入证件号!");
            return;
        }

        if (TextUtils.isEmpty(idCardNumber)) {
            ToastUtils.show(getApplicationContext(), "证件号不能为空!");
            return;
        }

        if (TextUtils.isEmpty(selectCertificatePath) || TextUtils.isEmpty(selectedCertificateReversePath)) {
            ToastUtils.show(getApplicationContext(), "请选择证件正反面照片!");
            return;
        }

        // The image argument is the two upload keys joined by a comma, front first, for example
        // "frontKey,reverseKey".
        Api api = new CertificationApi(idCardNumber,
                realName,
                uploadedSelectCertificatePath + "," + uploadedSelectedCertificateReversePath);
        // Allows one retry of the request.
        api.retryTime = 1;
        api.buildAndExecJsonRequest(new HttpListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult basicResult, Response<BasicResult> response) {
                // Codes 2037 and 2039 take the same path as an accepted request: the flag is saved
                // and the review screen opens.
                if (basicResult.isOk() || basicResult.code == 2037 || basicResult.code == 2039) {
                    User user = User.load();
                    // Saving this flag makes init send the user to the review screen the next time
                    // this activity opens.
                    user.idVerifyReqFlag = 1;
                    user.save();

                    ToastUtils.show(getApplicationContext(), "实名认证信息提交成功,请等待工作人员审核~");
                    CertificationReviewActivity_
                            .intent(getCurrentContext())
                            .start();
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), basicResult.message);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            // Runs after either onSuccess or onFailure, so the dialog that has been shown since
            // the submit click is dismissed once the request ends, whatever the result.
            @Override
            public void onEnd(Response<BasicResult> response) {
                mProgressDialog.dismiss();
            }
        });
    }
}
