/*
 * These tests check the shared rules that the job tests depend on. User.getVipGrade maps an
 * integral to a grade. JsonUtils reads and writes user JSON. HttpExceptionHandler turns a failed
 * login request into a toast message. ManagedApplication keeps the stack of open screens. The
 * helpers from JobTestBase start screens, type into them and poll until an asynchronous result
 * shows.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caltatia.ttx.activities.AboutActivity_;
import com.caltatia.ttx.activities.LoginActivity_;
import com.caltatia.ttx.activities.SettingsActivity_;
import com.caltatia.ttx.models.User;
import com.dalvanix.framework.common.HttpExceptionHandler;
import com.dalvanix.framework.common.JsonUtils;
import com.dalvanix.framework.context.BaseActivity;
import com.dalvanix.framework.context.ManagedApplication;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.ServerException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-tree rules the jobs rest on. */
public class RulesTest extends JobTestBase {

    /** The member grade comes from the integral alone; each band includes its lower bound. */
    @Test
    public void userGradeBands() {
        // Each pair is {integral, expected grade}. For example, 999 gives 1 and 1000 gives 2, so a
        // band starts exactly at its lower bound, and -5 falls to grade 0.
        int[][] cases = {{-5, 0}, {0, 0}, {1, 1}, {999, 1}, {1000, 2}, {4999, 2}, {5000, 3}, {10000, 4}, {20000, 5},
                {40000, 6}, {80000, 7}, {159999, 7}, {160000, 8}};
        User user = new User();
        // The stored grade is fixed at 3 to show it has no effect: integral 0 still yields grade
        // 0.
        user.grade = 3;
        for (int[] c : cases) {
            user.integral = c[0];
            assertEquals("integral " + c[0], c[1], user.getVipGrade());
        }
    }

    /** Reads with Gson, writes with fastjson; Gson writes money as two decimals rounded half up, as text. */
    @Test
    public void jsonUtils() {
        JsonUtils json = new JsonUtils(false);
        // Gson rounds 0.125 half up to "0.13", where half-even rounding would give "0.12". The
        // result is quoted text, not a number.
        assertEquals("\"0.13\"", json.getGson().toJson(0.125d));
        assertEquals("\"0.50\"", json.getGson().toJson(0.5f));
        User user = json.toObject("{\"phone\":\"13800138000\",\"aviableBalance\":5000.5}".getBytes(), User.class);
        assertEquals(5000.5, user.aviableBalance, 0);
        // The fastjson writer puts the balance as a bare number, unlike the quoted Gson output
        // above.
        assertTrue(json.toJson(user).contains("\"aviableBalance\":5000.5"));
    }

    /** A failed request shows HttpExceptionHandler's message: no network, server unreachable, server status. */
    @Test
    public void httpFailureMessages() throws Exception {
        // The current network info is kept here so it can be restored after the no-network case.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the handler chooses the no-network message.
        shadowOf(cm).setActiveNetworkInfo(null);
        logInAndWaitForToast();
        assertEquals("您的设备可能没有连接网络哦~", lastToast());

        // The network comes back before offline(), so the failure now reads as an unreachable
        // server instead.
        shadowOf(cm).setActiveNetworkInfo(network);
        offline();
        logInAndWaitForToast();
        assertEquals("服务无法访问,请查看网络是否通畅~", lastToast());

        // The handler is built straight from an exception with status 500, and the code appears in
        // parentheses in the message.
        HttpServerException e = new HttpServerException(ServerException.ServerInnerError, new HttpStatus(500, "Internal Server Error"));
        assertEquals("服务器出了个问题(500)", new HttpExceptionHandler(e).getExceptionDescription());
    }

    /**
     * Starts the login screen, enters a phone number and password, and taps 登录. It then waits for
     * a new toast and checks that the screen stayed open.
     */
    private static void logInAndWaitForToast() {
        Activity login = start(LoginActivity_.class, null);
        type(login, R.id.mPhoneEditText, "13800138000");
        type(login, R.id.mPasswordEditText, "test123");
        // The earlier toast is captured so that a toast left over from a previous step does not
        // end the wait.
        String before = lastToast();
        clickText(decor(login), "登录");
        waitFor("failure toast", () -> lastToast() != null && !lastToast().equals(before));
        assertFalse(login.isFinishing());
    }

    /** ManagedApplication keeps screens oldest first, matches exact classes, and finishes those above a screen. */
    @Test
    public void activityStack() {
        ManagedApplication app = (ManagedApplication) RuntimeEnvironment.getApplication();
        Activity settings = start(SettingsActivity_.class, null);
        Activity about = start(AboutActivity_.class, null);
        Activity login = start(LoginActivity_.class, null);
        // The stack is ordered oldest first, matching the order the screens were started.
        assertEquals(Arrays.asList(settings, about, login), app.getActivityStack());
        assertTrue(app.containActivity(AboutActivity_.class));
        // The check compares exact classes, so a class that no open screen has exactly returns
        // false.
        assertFalse(app.containActivity(BaseActivity.class));

        // This finishes every screen above settings and leaves settings itself open.
        app.finishToActivityFromEnd(settings, false);
        assertTrue(about.isFinishing() && login.isFinishing());
        assertFalse(settings.isFinishing());
        assertEquals(Arrays.asList(settings), app.getActivityStack());
    }
}
