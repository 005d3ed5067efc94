/*
 * Robolectric tests for push messages and for screens no other screen starts. push() builds a
 * message naming a target page and delivers it through PushAgent; the tests check the
 * notification, the 个人中心 refresh and where the tap routes, signed in and signed out. The last test
 * starts each orphan screen by intent and drives the certification form through the image picker
 * to the backend.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.caltatia.ttx.activities.BindBankCardActivity_;
import com.caltatia.ttx.activities.CertificationManualActivity_;
import com.caltatia.ttx.activities.CertificationStatusActivity_;
import com.caltatia.ttx.activities.ExtractCashDescriptionActivity_;
import com.caltatia.ttx.activities.LoadActivity_;
import com.caltatia.ttx.activities.MainActivity2_;
import com.caltatia.ttx.activities.MainActivity_;
import com.caltatia.ttx.activities.MarketMainActivity_;
import com.caltatia.ttx.activities.MessageActivity_;
import com.caltatia.ttx.activities.ProtocolActivity_;
import com.caltatia.ttx.activities.ReturnCashDescriptionActivity_;
import com.caltatia.ttx.activities.WalletDynamicActivity_;
import com.caltatia.ttx.activities.fragments.WalletDynamicFragment;
import com.caltatia.ttx.models.User;
import com.caltatia.ttx.shangcheng.SearchActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndOrphanScreensTest extends JobTestBase {

    private static void push(String page) {
        // The page extra is the routing input; title and text are what the notification shows.
        UMessage message = new UMessage();
        message.title = "添客通知";
        message.text = "您有新的动态";
        message.extra = Collections.singletonMap("page", page);
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(message, true);
    }

    /** The component the activity started last (null when none). */
    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row see
        // different screens, and the second returns null when only one was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** J34: a push arrives (notification, 个人中心 refreshes) and a tap on it opens the page it names. */
    @Test
    public void j34_pushNotifications() {
        signIn("13800138000");
        Activity main = start(MainActivity_.class, null);
        GridView tabs = main.findViewById(R.id.mMainTabs);
        // Grid item 3 is the profile tab, where the balance is shown with two decimals.
        tabs.performItemClick(tabs.getChildAt(3), 3, 0);
        waitFor("profile", () -> shows(main, "5000.00"));
        synchronized (server.store) {
            // The balance is raised at the backend under the lock, so only a reload triggered by
            // the push can show 5012.50.
            server.store.users.get("13800138000").addProperty("aviableBalance", 5012.5);
        }
        push("feedback");
        waitFor("refreshed on arrival", () -> shows(main, "5012.50"));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("添客通知", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
        // The tap first launches LoadActivity_; after the idle, the home screen routes the
        // feedback page to the wallet screen with that default type.
        assertEquals(LoadActivity_.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        idle(600);
        Intent routed = shadowOf(main).getNextStartedActivity();
        assertEquals(WalletDynamicActivity_.class.getName(), routed.getComponent().getClassName());
        assertEquals(WalletDynamicFragment.Type.BACK_CASH_EVERYDAY, routed.getSerializableExtra("defaultType"));
    }

    /** Logged out, only "infomation" opens (the messages); other pages ask to log in. */
    @Test
    public void pushWhileLoggedOut() {
        Activity main = start(MainActivity_.class, null);
        push("order");
        idle(600);
        assertEquals("您目前还没有登录!", lastToast());
        // The first call takes the launch intent; the second shows that nothing else was started.
        assertEquals(LoadActivity_.class.getName(), started(main));   // the tap launches the app, nothing more
        assertEquals(null, started(main));
        push("infomation");
        idle(600);
        assertEquals(MessageActivity_.class.getName(), started(main));
    }

    /** J35: the screens nothing opens, started by intent, each with its layout doing what its code does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the chosen photo is shown with ImageView.setImageURI
    public void j35_screensNothingOpens() throws Exception {
        signIn("13900139000");
        // Each of these screens only has to start and show its fixed title text.
        assertTrue(!start(MainActivity2_.class, null).isFinishing());
        assertTrue(shows(start(ProtocolActivity_.class, null), "用户服务协议"));
        assertTrue(shows(start(ExtractCashDescriptionActivity_.class, null), "提现说明"));
        assertTrue(shows(start(ReturnCashDescriptionActivity_.class, null), "返现说明"));

        Activity status = start(CertificationStatusActivity_.class, CertificationStatusActivity_.intent(RuntimeEnvironment.getApplication())
                .mRealName("李四").mIdCardNumber("510104199202021234").get());
        assertTrue(shows(status, "真实姓名：李四") && shows(status, "身份证号：510104199202021234"));
        // Opening the status screen leaves the stored user's idVerifyReqFlag at 1.
        assertEquals(1, User.load().idVerifyReqFlag);
        clickText(decor(status), "去绑定银行卡");
        assertEquals(BindBankCardActivity_.class.getName(), started(status));

        Activity market = start(MarketMainActivity_.class, null);
        waitFor("recommended goods", () -> shows(market, "智能手机 X1"));
        ViewGroup spaces = market.findViewById(R.id.mSpaceListView);
        waitFor("pavilions", () -> spaces.getChildCount() == 4);

        Activity search = start(SearchActivity.class, null);
        waitFor("hot searches", () -> shows(search, "火锅底料"));
        assertTrue(shows(search, "保温杯") && "手机".equals(lastToast()));

        // A 64 by 64 PNG is written to the pictures folder so the picker has an image to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "idcard.png"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity manual = start(CertificationManualActivity_.class, null);
        type(manual, R.id.mRealNameEditText, "李四");
        type(manual, R.id.mIdCardNumberEditText, "510104199202021234");
        click(manual, R.id.certificate_image_view);
        ShadowActivity.IntentForResult request = shadowOf(manual).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
        // The picker's file list is the first child of the first child of its content view; its
        // row 0 is tapped and confirmed with the ok button.
        ListView files = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        files.performItemClick(files.getChildAt(0), 0, 0);
        clickText(decor(picker), picker.getString(android.R.string.ok));
        // The picker's result goes back to the form as the answer to its request, setting the
        // photo before the submit.
        shadowOf(manual).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        click(manual, R.id.certification_at_once_button);
        waitFor("submitted", () -> "实名认证信息提交成功,请等待工作人员审核~".equals(lastToast()));
        synchronized (server.store) {
            // An idVerifyReqFlag of 1 at the backend shows the submission reached it.
            assertEquals(1, server.store.users.get("13900139000").get("idVerifyReqFlag").getAsInt());
        }
    }
}
