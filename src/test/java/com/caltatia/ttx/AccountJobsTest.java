/*
 * Robolectric tests that run the account screens end to end against the backend held in the base
 * class's server field. They cover login, registration, forgotten and changed passwords, logout,
 * forced re-login, settings and About, and choosing a city. Each test starts screens, types into
 * fields, taps by visible text and waits for a screen to finish or a toast to appear. It then
 * checks the screen, the saved user and preferences, and the backend's store. Every access to
 * server.store holds that object's monitor.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caltatia.ttx.activities.AboutActivity_;
import com.caltatia.ttx.activities.CityChoiceActivity_;
import com.caltatia.ttx.activities.ForgetPasswordActivity_;
import com.caltatia.ttx.activities.ForgetPasswordStep2Activity_;
import com.caltatia.ttx.activities.LoginActivity_;
import com.caltatia.ttx.activities.MainActivity_;
import com.caltatia.ttx.activities.ModifyPasswordActivity_;
import com.caltatia.ttx.activities.RegistrationActivity_;
import com.caltatia.ttx.activities.RegistrationStep2Activity_;
import com.caltatia.ttx.activities.SettingsActivity_;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.pref.GeneralPref_;
import com.caltatia.ttx.utils.AppUpdater;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends JobTestBase {

    /** The texts of the dialog shown last, none when it is closed. */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been closed gives an empty list, so callers can wait for a dialog to
        // go away as well as to appear.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : Collections.emptyList();
    }

    /** Confirms the shown WXAlertDialog (its callback runs 250 ms after the tap). */
    private static void confirm(String button) {
        clickText(dialog(), button);
        // 300 ms is 50 ms more than the callback's 250 ms delay, so the confirmed action has run
        // by the time this returns.
        idle(300);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the button, then waits until the screen closes or a new toast shows. */
    private static void submit(Activity activity, String button) {
        // Counting toasts before the tap means only a toast shown after it ends the wait, even
        // when its text matches an earlier one.
        int toasts = ShadowToast.shownToastCount();
        clickText(decor(activity), button);
        waitFor("an answer", () -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    /** Logs in through the login screen; it is finished when the backend accepted. */
    static Activity logIn(String phone, String password) {
        // Returns the login screen whether or not the backend accepted. Callers tell success from
        // refusal with isFinishing.
        Activity login = start(LoginActivity_.class, null);
        type(login, R.id.mPhoneEditText, phone);
        type(login, R.id.mPasswordEditText, password);
        submit(login, "登录");
        return login;
    }

    private static void tab(Activity main, int position) {
        GridView tabs = main.findViewById(R.id.mMainTabs);
        // No row view is passed, and the position is also used as the row id.
        tabs.performItemClick(null, position, position);
        idle(0);
    }

    /** Phone, image code (read off the backend as a user reads the picture), SMS code; then 下一步. */
    private void codesStep(Activity screen, String phone) {
        // Typing a dash and then waiting for the field to empty shows that the image code has
        // reloaded and cleared the field. The real code is typed only after that, so the reload
        // cannot wipe it.
        type(screen, R.id.mPhoneEditText, phone);   // a valid phone loads the image code
        type(screen, R.id.mImageVerifyCodeEditText, "-");
        waitFor("image code", () -> ((TextView) screen.findViewById(R.id.mImageVerifyCodeEditText)).length() == 0);
        type(screen, R.id.mImageVerifyCodeEditText, server.lastImageCode(phone));
        clickText(decor(screen), "获取验证码");
        // The SMS code exists only once the backend has sent one, so the wait comes before it is
        // read.
        waitFor("sms code", () -> server.lastSmsCode(phone) != null);
        type(screen, R.id.mVerifyCodeEditText, server.lastSmsCode(phone));
        clickText(decor(screen), "下一步");
    }

    /** J2: 个人中心 while logged out opens the login; the user is saved and the tab opens. */
    @Test
    public void j02_logIn() {
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        // Position 3 is the 个人中心 tab, which sends a logged-out user to the login screen.
        tab(main.get(), 3);
        Activity login = next(main.get(), LoginActivity_.class);
        type(login, R.id.mPhoneEditText, "13800138000");
        type(login, R.id.mPasswordEditText, "test123");
        clickText(decor(login), "登录");
        waitFor("login", login::isFinishing);
        // Success is checked three ways: the login screen returns RESULT_OK, the user is saved,
        // and the phone is kept in preferences as the last login.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("13800138000", User.load().phone);
        assertEquals("13800138000", new GeneralPref_(login).lastLoginPhone().get());
        // The test relies on a pause and resume of the main screen to make the personal tab show
        // the logged-in user.
        main.pause().resume();
        waitFor("personal tab", () -> shows(main.get(), "张三"));
    }

    /** Wrong password: the backend's message; bad phone: the phone toast, no request. */
    @Test
    public void logInErrors() {
        // The first attempt reaches the backend, which refuses the password.
        assertFalse(logIn("13800138000", "wrong99").isFinishing());
        assertEquals("密码错误", lastToast());
        // A 10-digit phone is refused on the device with the format toast.
        assertFalse(logIn("1380013800", "test123").isFinishing());
        assertEquals(string(R.string.account_phone_format_error), lastToast());
        // Neither attempt left a saved user.
        assertNull(User.load());
    }

    /** J3: codes, password twice, registration and login. */
    @Test
    public void j03_register() {
        Activity login = start(LoginActivity_.class, null);
        clickText(decor(login), "注册新账号");
        Activity registration = next(login, RegistrationActivity_.class);
        codesStep(registration, "13700137000");
        Activity step2 = next(registration, RegistrationStep2Activity_.class);
        type(step2, R.id.mPasswordEditText, "abc123");
        type(step2, R.id.mRePasswordEditText, "abc123");
        clickText(decor(step2), "完成注册");
        waitFor("registered and logged in", step2::isFinishing);
        assertEquals(string(R.string.registration_successful), lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());
        assertEquals("13700137000", User.load().phone);
    }

    /** A wrong SMS code: the backend's message, nobody registered. */
    @Test
    public void registerWithWrongSmsCode() {
        // Starts step 2 directly with the SMS code 000000, which the backend refuses with 短信验证码错误.
        Activity step2 = start(RegistrationStep2Activity_.class, RegistrationStep2Activity_.intent(RuntimeEnvironment.getApplication())
                .phone("13700137000").verifyCode("000000").get());
        type(step2, R.id.mPasswordEditText, "abc123");
        type(step2, R.id.mRePasswordEditText, "abc123");
        submit(step2, "完成注册");
        assertEquals("短信验证码错误", lastToast());
        assertFalse(step2.isFinishing());
    }

    /** J4: codes, the new password twice; the new password logs in, the old one no longer. */
    @Test
    public void j04_resetForgottenPassword() {
        Activity login = start(LoginActivity_.class, null);
        clickText(decor(login), "忘记密码?");
        Activity forget = next(login, ForgetPasswordActivity_.class);
        codesStep(forget, "13900139000");
        Activity step2 = next(forget, ForgetPasswordStep2Activity_.class);
        type(step2, R.id.mPasswordEditText, "new456");
        type(step2, R.id.mRePasswordEditText, "new456");
        clickText(decor(step2), "完成");
        waitFor("password reset", step2::isFinishing);
        assertEquals(string(R.string.modify_password_successful), lastToast());
        // Each logIn opens a new login screen. After the reset the old password must fail and the
        // new one must succeed.
        assertFalse(logIn("13900139000", "test123").isFinishing());
        assertTrue(logIn("13900139000", "new456").isFinishing());

        offline();   // a new image code that does not come: the retry button shows again
        // Tapping the image asks for a new code while offline. The test passes once the retry
        // button is visible again.
        forget.findViewById(R.id.mVerifyImageView).performClick();
        waitFor("retry button", () -> forget.findViewById(R.id.mVerifyButton).getVisibility() == View.VISIBLE);
    }

    /** J5: Settings → 修改密码; the screen closes and the old password no longer logs in. */
    @Test
    public void j05_changePassword() {
        // The password can only be changed for a logged-in account, so the test logs in before
        // opening Settings.
        logIn("13800138000", "test123");
        Activity settings = start(SettingsActivity_.class, null);
        clickText(decor(settings), "修改密码");
        Activity modify = next(settings, ModifyPasswordActivity_.class);
        type(modify, R.id.mOldPwdEditText, "test123");
        type(modify, R.id.mNewPwdEditText, "new789");
        type(modify, R.id.mReNewPwdEditText, "new789");
        // mRightText is the title-bar action that submits the change.
        click(modify, R.id.mRightText);
        waitFor("password changed", modify::isFinishing);
        assertEquals(string(R.string.modify_password_successful), lastToast());
        assertFalse(logIn("13800138000", "test123").isFinishing());
        // The refusal message after the change proves the backend checked the old password and
        // rejected it.
        assertEquals("密码错误", lastToast());
    }

    /** J6: Settings → 退出登录 → confirm: user gone, token dropped at the backend, home tab again. */
    @Test
    public void j06_logOut() {
        logIn("13800138000", "test123");
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        tab(main.get(), 3);
        main.get().findViewById(R.id.mSettingButton).performClick();
        Activity settings = next(main.get(), SettingsActivity_.class);
        clickText(decor(settings), "退出登录");
        // confirm returns after the delayed callback, so Settings has already finished when the
        // next line checks it.
        confirm("退出");
        assertTrue(settings.isFinishing());
        assertNull(User.load());
        // The backend keys its tokens to phones. The account is logged out there once no token
        // maps to this phone, which may happen after the local user is cleared.
        waitFor("logout at the backend", () -> {
            synchronized (server.store) {
                return !server.store.tokens.containsValue("13800138000");
            }
        });
        main.pause().resume();
        // After the resume, the home fragment is the one that is not hidden.
        assertTrue(main.get().getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getSimpleName().equals("MainPageFragment_") && !f.isHidden()));
    }

    /** -300: the account logged in elsewhere; the next request ends the session and offers 重新登录. */
    @Test
    public void forcedReLogin() {
        // Logging in twice gives the backend a newer token for the account. Saving the first user
        // back puts the older token on this device, so the main screen's next request is treated
        // as coming from a device that was logged in elsewhere.
        logIn("13800138000", "test123");
        User here = User.load();
        logIn("13800138000", "test123");   // the other device
        here.save();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor("re-login dialog", () -> dialogTexts().stream().anyMatch(t -> t.startsWith("当前账号已在其他设备登录!")));
        // The local user is already gone before 重新登录 is tapped.
        assertNull(User.load());
        confirm("重新登录");
        next(main.get(), LoginActivity_.class);
    }

    /** J7: clear the cache; About: version, copy the account, call, check for updates. */
    @Test
    public void j07_settingsAndAbout() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.tmp");
        // A file in the cache directory must be gone after 清除缓存 is confirmed.
        assertTrue(cached.createNewFile());
        Activity settings = start(SettingsActivity_.class, null);
        clickText(decor(settings), "清除缓存");
        confirm("确定");
        // Gives the clearing 1600 ms before the file is checked.
        idle(1600);
        assertFalse(cached.exists());

        clickText(decor(settings), "关于我们");
        Activity about = next(settings, AboutActivity_.class);
        assertTrue(shows(about, "版本号1.0.0"));
        clickText(decor(about), "微信公众号");
        confirm("确定");
        assertEquals("复制成功", lastToast());
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(string(R.string.wechat_public_number_), clipboard.getText().toString());
        clickText(decor(about), "联系我们");
        // Item 0 of the contact list starts a dial intent rather than placing the call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Intent.ACTION_DIAL, shadowOf(about).getNextStartedActivity().getAction());

        clickText(decor(about), "检查更新");
        // With the store's version left as it is, the first check reports no update. Setting
        // newVersion to 1.1 makes the second check offer one.
        waitFor("no update", () -> "已是最新版本!".equals(lastToast()));
        synchronized (server.store) {
            server.store.version.addProperty("newVersion", "1.1");
        }
        clickText(decor(about), "检查更新");
        waitFor("update dialog", () -> dialogTexts().contains("最新版本：1.1"));
        int[] at = new int[2];
        ((View) dialog().findViewById(R.id.mNewVersionTextView).getParent()).getLocationOnScreen(at);
        // The panel's left edge is to the right of 0, which shows the dialog is centred and not
        // drawn against the left side of the screen.
        assertTrue("update dialog centred", at[0] > 0);
        clickText(dialog(), "立即更新");
        assertEquals("已开始下载更新!", lastToast());
        assertTrue(dialogTexts().isEmpty());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("http://img.example/app.apk", request.getUri().toString());
        // Exactly one download is queued. It is saved in AppUpdater.downloadDir under the version
        // name plus .apk, which here is 1.1.apk.
        assertEquals(Uri.fromFile(new File(AppUpdater.downloadDir, "1.1.apk")), request.getDestination());
    }

    /** The platform geocoder's answer for the location a test sets: 北京市. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Every lookup returns one address with locality 北京市, whatever coordinates are given.
            Address address = new Address(Locale.CHINA);
            address.setLocality("北京市");
            return Collections.singletonList(address);
        }
    }

    /** J8: the home city label → the located city → saved, the home reloads for it. */
    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void j08_changeCity() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix is made the last known location, so the city screen has a position to
        // geocode.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Choosing 成都市 beforehand makes the home start with that city's merchants, which lets the
        // test see the change.
        new GeneralPref_(RuntimeEnvironment.getApplication()).selectedCity().put("成都市");   // chosen before

        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        waitFor("home", () -> shows(main.get(), "蜀香火锅"));
        main.get().findViewById(R.id.mLocationLayout).performClick();
        // The main screen starts the city screen for a result. The test launches it with the same
        // intent and later feeds the result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(CityChoiceActivity_.class.getName(), request.intent.getComponent().getClassName());
        Activity cities = start(CityChoiceActivity_.class, request.intent);
        assertTrue(shows(cities, "定位：北京市"));
        cities.findViewById(R.id.current_location).performClick();
        assertTrue(cities.isFinishing());

        // Handing the city screen's result to the main screen is the step that saves the city and
        // reloads the home.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("北京市", new GeneralPref_(main.get()).selectedCity().get());
        waitFor("home for 北京", () -> shows(main.get(), "京味烤鸭") && !shows(main.get(), "蜀香火锅"));
        // An empty third name shows the home lists only two merchants for 北京 and leaves the third
        // slot blank.
        assertEquals("北京 has two hot merchants", "", ((TextView) main.get().findViewById(R.id.mThirdPopularMchNameTextView)).getText().toString());
    }
}
