/*
 * Collects a real name, an ID card number and one certificate photo, and submits them for identity
 * verification. A submit click, or the keyboard's done action on the ID field, checks the three
 * inputs and starts a chain. loadQiNiuToken fetches an upload token, compressImage shrinks the
 * photo on a background thread, uploadCertificateImage sends the smaller file with that token, and
 * submitCertification posts the returned key with the typed fields. One progress dialog covers the
 * whole chain, and each failing step dismisses it and shows a toast. When the stored user's
 * identityFlag is 1, init shows the saved name and a masked ID read-only and hides the submit
 * controls.
 */
package com.caltatia.ttx.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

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
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.Api;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.GetQiniuTokenApi;
import com.caltatia.ttx.net.apis.user.VerifyIdcardReqApi;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity(R.layout.activity_certification_manual)
public class CertificationManualActivity extends BaseActivity {
    @ViewById
    EditText mRealNameEditText;

    @ViewById
    EditText mIdCardNumberEditText;

    @ViewById
    ImageView mCertificateImageView;


    @ViewById
    View mCertificationAtOnceButton;

    @ViewById
    View mCertificatedFlagTextView;

    @ViewById
    View mTipsTextView;

    /**
     * Shown when submission starts and dismissed at the first failed step or after the final
     * request; it is not cancelable, so the user can't leave the chain halfway.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Local path of the photo picked in onActivityResult; while it is null or empty,
     * onCertificationAtOnceClick refuses to submit.
     */
    private String selectedImagePath;

    @AfterViews
    public void init() {

        // With no logged-in user there is no stored profile to read and no user id to name the
        // upload, so the screen closes at once.
        if (!User.hasUserLogined()) {
            ToastUtils.show(getApplicationContext(), "请先登录");
            finish();
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("请稍后...");
            mProgressDialog.setCancelable(false);

            mIdCardNumberEditText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            onCertificationAtOnceClick();
                        }
                        // Returning false lets the editor's default handling of the action still
                        // run after the submit attempt.
                        return false;
                    }
                });

            // An identityFlag of 1 turns the screen into a read-only display of the saved
            // identity; any other value leaves an empty form and opens the keyboard on the name
            // field.
            if (User.hasUserLogined() && User.load().identityFlag == 1) {
                mRealNameEditText.setEnabled(false);
                mRealNameEditText.setText(User.load().idcardName);

                mCertificatedFlagTextView.setVisibility(View.VISIBLE);
                mIdCardNumberEditText.setEnabled(false);

                String idcard = User.load().idcard;

                // 只显示身份证号的首尾字符，其余用星号遮挡
                StringBuilder sb = new StringBuilder();
                int len = idcard.length();
                // Only index 0 and the last index keep their character, so "1234" becomes "1**4";
                // a one-character number stays whole, because index 0 is also the last, and an
                // empty one gives an empty string.
                for(int i = 0; i < len; i++) {
                    if(i == 0 || i == len - 1){
                        sb.append(idcard.charAt(i));
                    } else {
                        sb.append("*");
                    }
                }

                mIdCardNumberEditText.setText(sb.toString());
                mCertificationAtOnceButton.setVisibility(View.GONE);
                mTipsTextView.setVisibility(View.GONE);
            } else {
                Util.showInputMethod(this, mRealNameEditText);
            }
        }
    }

    /**
     * Opens the picker for a single image with the camera offered; request code 1 is the one
     * onActivityResult checks.
     */
    @Click(R.id.certificate_image_view)
    public void onCertificateImageViewClick() {
        Intent i = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
        i.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);

        i.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        startActivityForResult(i, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Only the first returned path is used; a cancelled or empty pick leaves any
                // earlier selection and its preview in place.
                ArrayList<String> paths = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                if (paths != null && !paths.isEmpty()) {
                    selectedImagePath = paths.get(0);
                    mCertificateImageView.setImageURI(Uri.fromFile(new File(selectedImagePath)));
                }
            }
        }
    }

    /**
     * Resets the flag read by the upload's cancellation signal so a new attempt isn't aborted. A
     * good result passes the token in result.data on to compressImage, and any other outcome ends
     * the chain with a toast.
     */
    private void loadQiNiuToken(final String imagePath) {
        mProgressDialog.show();
        isCancelled = false;
        Api<BasicResult<String>> api = new GetQiniuTokenApi();
        api.buildAndExecJsonRequest(new HttpListener<BasicResult<String>>() {
            @Override
            public void onSuccess(BasicResult<String> result, Response<BasicResult<String>> response) {
                if (result.isOk()) {
                    compressImage(imagePath,result.data);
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
     * The task's own path and token fields shadow the parameters; doInBackground fills them from
     * the execute arguments and may replace path, so onPostExecute uploads whichever file it ended
     * with.
     */
    private void compressImage(final String path, final String token) {
        new AsyncTask<String, Void, Boolean>(){
            private String path;
            private String token;
            @Override
            protected Boolean doInBackground(String[] strs) {
                boolean result = true;
                path = strs[0];
                token= strs[1];
                try {
                    // The compressed copy is written to one fixed file in the app's private files
                    // directory, so each attempt overwrites the previous one.
                    File saveFile = getFileStreamPath("temp_certificate.jpg");
                    result = ImageUtils.compressAndSaveImage(path,saveFile.getAbsolutePath(),480,800,200);
                    // Only a successful compression switches the upload to the compressed copy; a
                    // false result or any exception makes the task report failure, and nothing is
                    // uploaded.
                    if(result){
                        path = saveFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    result = false;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    uploadCertificateImage(path,token);
                } else {
                    ToastUtils.show(getApplicationContext(), "证件照上传失败!");
                    mProgressDialog.dismiss();
                }
            }
        }.execute(path,token);
    }

    /**
     * Returned by the upload's cancellation signal; loadQiNiuToken sets it to false before each
     * new attempt.
     */
    private boolean isCancelled = false;

    private void uploadCertificateImage(final String imagePath, String token) {
        // Files above 512 KB are sent in 256 KB chunks: a 600 KB file goes as 256 + 256 + 88 KB,
        // and a 400 KB file goes in one request.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时，单位秒
                .responseTimeout(60) // 服务器响应超时，单位秒
                .build();
        UploadManager uploadManager = new UploadManager(config);
        // The object key is the user id plus the current time in milliseconds, e.g.
        // "42_<millis>.png", so repeated uploads by one user get distinct keys.
        uploadManager.put(imagePath,
                String.format("%s_%d.png", User.load().getId(), System.currentTimeMillis()),
                token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                        // The dialog stays open on success because submitCertification dismisses
                        // it when its request ends. The uploaded key, not the local path, becomes
                        // the certificate reference.
                        if (responseInfo.isOK()) {
                            submitCertification(key);
                            // delete the uploaded temporary file.
                            new File(imagePath).delete();
                        } else {
                            mProgressDialog.dismiss();
                            ToastUtils.show(getApplicationContext(), "证件照上传失败!");
                        }
                    }
                },
                new UploadOptions(
                        null,
                        null,
                        false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                            }
                        },
                        new UpCancellationSignal() {
                            public boolean isCancelled() {
                                return isCancelled;
                            }
                        })

        );
    }

    @Click(R.id.certification_at_once_button)
    public void onCertificationAtOnceClick() {
        // Checks run in the order name, ID number, photo, and only the first missing one is
        // reported; only when all three are present does the token request start.
        String realName = mRealNameEditText.getText().toString();
        String idCardNumber;
        if (TextUtils.isEmpty(realName)) {
            ToastUtils.show(getApplicationContext(), "请输入真实姓名!");
        } else {
            idCardNumber = mIdCardNumberEditText.getText().toString();
            if (TextUtils.isEmpty(idCardNumber)) {
                ToastUtils.show(getApplicationContext(), "请输入身份证号码!");
            } else if (TextUtils.isEmpty(selectedImagePath)) {
                ToastUtils.show(getApplicationContext(), "请选择证件照片!");
            } else {
                mProgressDialog.show();
                loadQiNiuToken(selectedImagePath);
            }
        }
    }


    /**
     * The parameter holds the upload key from the completion handler, and name and ID are read
     * again from the fields at this point.
     */
    private void submitCertification(String imagePath) {
        String realName = mRealNameEditText.getText().toString();
        String idCardNumber = mIdCardNumberEditText.getText().toString();
        Api<BasicResult> api = new VerifyIdcardReqApi(idCardNumber, realName, imagePath);
        api.retryTime = 1; // retry only one time.
        api.buildAndExecJsonRequest(new HttpListener<BasicResult>() {
            @Override
            public void onSuccess(BasicResult result, Response<BasicResult> response) {
                // On acceptance, idVerifyReqFlag is saved as 1 on the stored user and RESULT_OK
                // goes back to the caller before the screen closes; a rejection keeps the screen
                // open with the server message.
                if (result.isOk()) {
                    User user = User.load();
                    user.idVerifyReqFlag = 1;
                    user.save();
                    ToastUtils.show(getApplicationContext(), "实名认证信息提交成功,请等待工作人员审核~");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils.show(getApplicationContext(), result.message);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BasicResult> response) {
                ToastUtils.show(getApplicationContext(), new HttpExceptionHandler(e).getExceptionDescription());
            }

            @Override
            public void onEnd(Response<BasicResult> response) {
                mProgressDialog.dismiss();
            }
        });
    }

}
