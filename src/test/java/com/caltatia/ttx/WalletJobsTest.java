/*
 * These tests run end-to-end wallet jobs against an in-process backend whose data lives in
 * server.store. Each test signs in a user and drives real screens by typing, clicking and choosing
 * from dialogs. It waits for backend answers to appear as text or toasts, then checks both the
 * screen and the stored account. The tests and the app's requests share server.store, so every
 * read or change of it happens inside synchronized (server.store). Changes made before a screen
 * starts decide which branch the app takes.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatia.ttx.activities.BindBankCardActivity_;
import com.caltatia.ttx.activities.BindedBankCardActivity_;
import com.caltatia.ttx.activities.CertificationActivity_;
import com.caltatia.ttx.activities.CertificationReviewActivity_;
import com.caltatia.ttx.activities.ExtractCashActivity_;
import com.caltatia.ttx.activities.ExtractCashReplyStatusActivity_;
import com.caltatia.ttx.activities.JoinLovingHeartAccountActivity_;
import com.caltatia.ttx.activities.LovingHeartAccountActivity_;
import com.caltatia.ttx.activities.MainActivity_;
import com.caltatia.ttx.activities.MyInviteActivity_;
import com.caltatia.ttx.activities.WalletDynamicActivity_;
import com.caltatia.ttx.activities.fragments.WalletDynamicFragment;
import com.caltatia.ttx.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletJobsTest extends JobTestBase {

    /**
     * Returns a deep copy of the stored user, taken under the store lock, so assertions read a
     * snapshot that later requests cannot change.
     */
    private JsonObject account(String phone) {
        synchronized (server.store) {
            return server.store.users.get(phone).deepCopy();
        }
    }

    /** Waits for the shown list dialog holding this item and taps it. */
    private static void choose(String item) {
        // The index is held in an AtomicInteger because the polling lambda must change it. The
        // value -1 means no match yet.
        AtomicInteger at = new AtomicInteger(-1);
        waitFor("a list with " + item, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // When there is no dialog, or it is not showing, the list is null, the loop is skipped
            // and the poll tries again.
            ListView list = dialog == null || !dialog.isShowing() ? null : dialog.getListView();
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // Items are matched by their string form. If the same label appears twice, the
                // last index wins.
                if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) at.set(i);
            }
            return at.get() >= 0;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(at.get());
    }

    /** Picks the newest picture through the image picker stand-in and hands it back to the asking screen. */
    private static void pickPicture(Activity from) {
        // The pending request is read before next() takes the picker's start, so receiveResult can
        // be matched to the original request.
        Intent request = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity picker = next(from, MultiImageSelectorActivity.class);
        // The picker's list is reached as the first child of the first child of the content view.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        clickText(decor(picker), picker.getString(android.R.string.ok));
        // The picker's result code and intent are handed to the asking screen by hand, where the
        // screen's result handling picks them up.
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** J22: 钱包动态: each of the four tabs lists the user's own records from the backend. */
    @Test
    public void j22_walletHistory() {
        signIn("13800138000");
        Activity wallet = start(WalletDynamicActivity_.class, null);
        waitFor("balance payments", () -> shows(wallet, "蓝牙耳机"));
        // Balance payments are shown as a negative amount with two decimals.
        assertTrue(shows(wallet, "-￥209.00"));
        ViewPager pager = wallet.findViewById(R.id.mViewPager);
        pager.setCurrentItem(1);
        waitFor("recommend income", () -> shows(wallet, "+￥8.40"));
        pager.setCurrentItem(2);
        waitFor("daily cash back", () -> shows(wallet, "平台返现"));
        pager.setCurrentItem(3);
        waitFor("withdrawals", () -> shows(wallet, "￥200.00"));
        assertTrue(shows(wallet, "余额提现-"));

        // A separate instance is built and set up, then recreated as a configuration change would
        // do. This checks that tab 1 still loads on the restored pages.
        ActivityController<WalletDynamicActivity_> turned = Robolectric.buildActivity(WalletDynamicActivity_.class).setup();
        turned.recreate();   // a rotation: the pager shows the pages the fragment manager restored
        Activity restored = turned.get();
        ((ViewPager) restored.findViewById(R.id.mViewPager)).setCurrentItem(1);
        waitFor("recommend income after a rotation", () -> shows(restored, "+￥8.40"));
    }

    /** J22: the cash-back and withdraw tabs left before their records arrive. */
    @Test
    public void walletHistoryLeftEarly() {
        signIn("13800138000");
        // Each of the two tabs is opened as the first tab through the intent's defaultType, then
        // the screen is left before its records arrive.
        for (WalletDynamicFragment.Type tab : new WalletDynamicFragment.Type[]{WalletDynamicFragment.Type.BACK_CASH_EVERYDAY, WalletDynamicFragment.Type.WITHDRAW}) {
            leaveBeforeAnswers(WalletDynamicActivity_.class, WalletDynamicActivity_
                    .intent(org.robolectric.RuntimeEnvironment.getApplication()).defaultType(tab).get(), 1500);
        }
    }

    /** J23: name, ID and both photos → token → two uploads → CertificationApi → review page; pending and certified on return. */
    @Test
    public void j23_realNameCertification() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 64×40 PNG is written to the public pictures folder so the picker has an image to list.
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "id.png"));
        signIn("13900139000");
        Activity cert = start(CertificationActivity_.class, null);
        // On opening, the screen shows a dialog about the daily attempts. It is dismissed before
        // typing because it would otherwise cover the form.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("每天有3次机会"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(cert, R.id.mRealNameEditText, "李四");
        type(cert, R.id.mIdCardNumberEditText, "510104199202023456");
        // Each photo field starts the picker, and pickPicture returns one image for it.
        click(cert, R.id.mCertificateImageView);
        pickPicture(cert);
        click(cert, R.id.mCertificateReverseImageView);
        pickPicture(cert);
        click(cert, R.id.mCertificationAtOnceButton);
        waitFor("submitted", () -> "实名认证信息提交成功,请等待工作人员审核~".equals(lastToast()));
        next(cert, CertificationReviewActivity_.class);
        JsonObject u = account("13900139000");
        assertEquals(1, u.get("idVerifyReqFlag").getAsInt());
        assertEquals("510104199202023456", u.get("idcard").getAsString());
        synchronized (server.store) {
            // idPhoto holds the uploaded file keys separated by commas. Every key must exist among
            // the files the backend received.
            assertTrue(server.store.files.keySet().containsAll(Arrays.asList(u.get("idPhoto").getAsString().split(","))));
        }

        // Because the user now has a pending request, the screen finishes at once and forwards to
        // the review page.
        Activity again = start(CertificationActivity_.class, null);   // pending: straight to the review page
        assertTrue(again.isFinishing());
        next(again, CertificationReviewActivity_.class);

        signIn("13800138000");   // certified: read-only, masked ID
        Activity certified = start(CertificationActivity_.class, null);
        // For a user who is already certified, the 18-character ID is masked to its first and last
        // digits with 16 asterisks between them.
        assertEquals("5****************4", ((TextView) certified.findViewById(R.id.mIdCardNumberEditText)).getText().toString());
        assertFalse(certified.findViewById(R.id.mIdCardNumberEditText).isEnabled());
    }

    /** J24: bind a card (bank, province, point and branch from GetBankPointApi), then edit it from the bound-card screen. */
    @Test
    public void j24_bindAndEditBankCard() {
        // The certification is approved directly in the store before sign-in, so the bind screen
        // sees a verified name and ID.
        synchronized (server.store) {   // the staff approved the certification
            JsonObject u = server.store.users.get("13900139000");
            u.addProperty("identityFlag", 1);
            u.addProperty("idcardName", "李四");
            u.addProperty("idcard", "510104199202023456");
        }
        signIn("13900139000");
        Activity bind = start(BindBankCardActivity_.class, null);
        ((View) bind.findViewById(R.id.mBankTextView).getParent()).performClick();
        // Each tap goes to the field's parent row, which opens a list dialog. choose then waits
        // until the option appears, because the point and branch lists arrive from the backend.
        choose("工商银行");
        ((View) bind.findViewById(R.id.mAddressOfOpenAccountTextView).getParent()).performClick();
        choose("四川");
        ((View) bind.findViewById(R.id.mKHWDEditText).getParent()).performClick();
        choose("成都分行");
        ((View) bind.findViewById(R.id.mBankOfDepositEditText).getParent()).performClick();
        choose("天府广场支行");
        type(bind, R.id.mReceiverPhoneEditText, "13900139000");

        // The validation checks run one at a time, and each earlier field is fixed before the next
        // is tested. A 12-digit card number fails the 16–19 digit rule.
        type(bind, R.id.mBankCardNumberEditText, "622202020011");
        click(bind, R.id.bindButton);
        assertEquals("请输入16-19银行卡号", lastToast());
        type(bind, R.id.mBankCardNumberEditText, "6222020200998877665");
        // An 8-digit bank number fails the 12-digit rule.
        type(bind, R.id.mBankNumberOfDepositEditText, "10265100");
        click(bind, R.id.bindButton);
        assertEquals("开户行行号(联行号)必须为12位数字", lastToast());
        type(bind, R.id.mBankNumberOfDepositEditText, "102651000123");
        // A 10-digit phone number fails the phone check. These toasts are asserted right away
        // because validation happens before any request.
        type(bind, R.id.mReceiverPhoneEditText, "1390013900");
        click(bind, R.id.bindButton);
        assertEquals("请输入正确的手机号码", lastToast());
        type(bind, R.id.mReceiverPhoneEditText, "13900139000");
        click(bind, R.id.bindButton);
        // The success toast is awaited because binding needs a backend answer, and the screen then
        // finishes.
        waitFor("bound", () -> "银行卡绑定成功".equals(lastToast()));
        assertTrue(bind.isFinishing());
        JsonObject card = account("13900139000").getAsJsonObject("card");
        assertEquals("工商银行", card.get("bankName").getAsString());
        assertEquals("成都分行", card.get("bankPoint").getAsString());
        assertEquals("天府广场支行", card.get("bankPointBranch").getAsString());

        Activity bound = start(BindedBankCardActivity_.class, null);
        waitFor("bound card", () -> shows(bound, "6222020200998877665"));
        assertTrue(shows(bound, "天府广场支行"));
        // The right-hand title text opens the bind screen again with the card already filled in,
        // and only the phone number is changed.
        click(bound, R.id.mRightText);
        Activity edit = next(bound, BindBankCardActivity_.class);
        type(edit, R.id.mReceiverPhoneEditText, "13700137000");
        click(edit, R.id.bindButton);
        waitFor("edited", () -> "银行卡修改成功".equals(lastToast()));
        assertEquals("13700137000", account("13900139000").getAsJsonObject("card").get("bankPhone").getAsString());
    }

    /** J25: withdraw 500 (no loving-heart account, so no donation dialog): result "500元", balance reduced. */
    @Test
    public void j25_withdrawCash() {
        signIn("13800138000");
        Activity cash = start(ExtractCashActivity_.class, null);
        waitFor("withdraw fee", () -> shows(cash, "提现将收取手续费6元"));
        type(cash, R.id.mMoneyExtractCashEditText, "500");
        // After the 6 yuan fee, 500 becomes an arrival amount of 494.00, and the field updates as
        // the amount is typed.
        assertEquals("实际到账：494.00元", ((TextView) cash.findViewById(R.id.mMoneyActualToAccountTextView)).getText().toString());
        type(cash, R.id.mLoginPwdEditText, "test123");
        clickText(decor(cash), "确认提现");
        waitFor("result screen", () -> shadowOf(cash).peekNextStartedActivity() != null);
        Activity result = next(cash, ExtractCashReplyStatusActivity_.class);
        assertEquals("500元", ((TextView) result.findViewById(R.id.mWithdrawMoneyTextView)).getText().toString());
        // The balance goes from 5000 to 4500, because the full 500 is taken from it.
        assertEquals(4500.0, account("13800138000").get("aviableBalance").getAsDouble(), 0.001);
    }

    /** J25, the other branch: a loving-heart member gets the donation dialog; donating sends 1% there. */
    @Test
    public void j25_withdrawWithDonation() {
        // Giving the user a lovely object makes them a loving-heart member holding 10.00, which
        // brings up the donation dialog.
        synchronized (server.store) {
            JsonObject lovely = new JsonObject();
            lovely.addProperty("amount", "10.00");
            lovely.addProperty("recharge", false);
            server.store.users.get("13800138000").add("lovely", lovely);
        }
        signIn("13800138000");
        Activity cash = start(ExtractCashActivity_.class, null);
        waitFor("withdraw fee", () -> shows(cash, "提现将收取手续费6元"));
        type(cash, R.id.mMoneyExtractCashEditText, "500");
        type(cash, R.id.mLoginPwdEditText, "test123");
        clickText(decor(cash), "确认提现");
        waitFor("donation dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mSureButton) != null);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("是否将本次提现金额的1%捐入爱心账户?", ((TextView) hint.findViewById(R.id.mMessageTextView)).getText().toString());
        hint.findViewById(R.id.mSureButton).performClick();
        waitFor("result screen", () -> shadowOf(cash).peekNextStartedActivity() != null);
        Activity result = next(cash, ExtractCashReplyStatusActivity_.class);
        // One percent of 500 is 5, so the result shows 495.00 and the account rises from 10.00 to
        // 15.00. The balance still drops by the full 500.
        assertEquals("495.00元", ((TextView) result.findViewById(R.id.mWithdrawMoneyTextView)).getText().toString());
        JsonObject u = account("13800138000");
        assertEquals(4500.0, u.get("aviableBalance").getAsDouble(), 0.001);
        assertEquals("15.00", u.getAsJsonObject("lovely").get("amount").getAsString());
    }

    /** Withdraw rules: under 100, not a multiple of 10, over the balance (capped to the largest multiple of 10 within it). */
    @Test
    public void withdrawRules() {
        signIn("13800138000");
        Activity cash;
        // The amount is typed while this thread holds the store lock, so it is entered before the
        // bound card's answer arrives.
        synchronized (server.store) {   // an amount typed before the bound card's answer
            cash = start(ExtractCashActivity_.class, null);
            type(cash, R.id.mMoneyExtractCashEditText, "100");
        }
        waitFor("withdraw fee", () -> shows(cash, "提现将收取手续费6元"));
        type(cash, R.id.mLoginPwdEditText, "test123");
        View root = decor(cash);
        type(cash, R.id.mMoneyExtractCashEditText, "90");
        clickText(root, "确认提现");
        // An amount of 90 is below the minimum of 100.
        assertEquals("提现金额不能小于100元", lastToast());
        type(cash, R.id.mMoneyExtractCashEditText, "105");
        clickText(root, "确认提现");
        // An amount of 105 is rejected because it is not a multiple of 10.
        assertEquals("输入金额不是10的整倍数", lastToast());
        type(cash, R.id.mMoneyExtractCashEditText, "6000");
        // An amount of 6000 is over the balance of 5000, so the field is capped to 5000, the
        // largest multiple of 10 within the balance.
        assertEquals("5000", ((TextView) cash.findViewById(R.id.mMoneyExtractCashEditText)).getText().toString());
        type(cash, R.id.mMoneyExtractCashEditText, "99999999999999999999");
        // A 20-digit amount, larger than a long can hold, is still capped to 5000.
        assertEquals("5000", ((TextView) cash.findViewById(R.id.mMoneyExtractCashEditText)).getText().toString());
        // Nothing was submitted, so the balance stays unchanged.
        assertEquals(5000.0, account("13800138000").get("aviableBalance").getAsDouble(), 0.001);
    }

    /** J26: 爱心账户: not a member (2048) → join screen → WeChat stand-in answers unpaid; a member sees the account. */
    @Test
    public void j26_lovingHeartAccount() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package with this name makes the app find WeChat installed.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        signIn("13800138000");
        Activity main = start(MainActivity_.class, null);
        GridView tabs = main.findViewById(R.id.mMainTabs);
        // The tap selects the fourth tab, where the loving-heart button lives.
        tabs.performItemClick(tabs.getChildAt(3), 3, 0);
        click(main, R.id.mLovingHeartAccountButton);
        waitFor("join screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity join = next(main, JoinLovingHeartAccountActivity_.class);
        click(join, R.id.join);
        waitFor("WeChat", () -> shadowOf(join).peekNextStartedActivity() != null);
        // The payment intent is taken off the queue here so it can be replayed into
        // WXPayEntryActivity below.
        Intent payment = shadowOf(join).getNextStartedActivity();
        // After this wait with no payment answer, the failure toast has been shown.
        idle(14100);   // no answer yet: the dialog can be closed
        assertEquals("拉起微信支付失败，请检查是否已安装微信或者是否已登录微信?", lastToast());
        // When the intent comes back without a result code, the entry screen reports the payment
        // as cancelled.
        start(WXPayEntryActivity.class, payment);
        idle(1600);
        assertEquals("您已取消支付!", lastToast());
        click(join, R.id.join);
        waitFor("WeChat again", () -> shadowOf(join).peekNextStartedActivity() != null);
        // For error code -3 the payment dialog closes anyway, and the recharge order stays at
        // status 0.
        start(WXPayEntryActivity.class, shadowOf(join).getNextStartedActivity()
                .putExtra(WXAPIFactory.EXTRA_RESP_ERR_CODE, -3));   // a code the screen has no case for
        idle(1600);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        synchronized (server.store) {
            assertTrue(server.store.orders.stream().anyMatch(o -> o.get("goodsName").getAsString().equals("爱心账户充值")
                    && o.get("status").getAsInt() == 0));
        }

        // With recharge true and an amount of 25.00, the user counts as a member, so the same
        // button now opens the account screen.
        synchronized (server.store) {
            JsonObject lovely = new JsonObject();
            lovely.addProperty("amount", "25.00");
            lovely.addProperty("recharge", true);
            server.store.users.get("13800138000").add("lovely", lovely);
        }
        click(main, R.id.mLovingHeartAccountButton);
        waitFor("account screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity account = next(main, LovingHeartAccountActivity_.class);
        assertEquals("25.00", ((TextView) account.findViewById(R.id.mMoneyTextView)).getText().toString());
    }

    /** J27: 推荐有好礼: invited shops ("所有" first), income and its total per shop; share goes to the Umeng stand-in. */
    @Test
    public void j27_inviteShopsAndShare() {
        signIn("13800138000");
        Activity invite = start(MyInviteActivity_.class, null);
        TextView income = invite.findViewById(R.id.mIncomeMoney);
        // The total for all shops is 16.60. Choosing 蜀香火锅 at index 1 narrows it to 11.60.
        waitFor("income", () -> "16.60".equals(income.getText().toString()));
        assertTrue(shows(invite, "老码头串串"));
        ListView shops = invite.findViewById(R.id.mShopListView);
        // The list holds three entries: "所有" followed by two shops.
        assertEquals(3, shops.getAdapter().getCount());
        assertEquals("所有", ((com.caltatia.ttx.models.MyRecommendMch) shops.getAdapter().getItem(0)).mchName);
        ((View) invite.findViewById(R.id.mInvitedShopName).getParent()).performClick();
        shops.performItemClick(shops.getChildAt(1), 1, 0);   // 蜀香火锅
        waitFor("income of one shop", () -> "11.60".equals(income.getText().toString()));

        clickText(decor(invite), "邀请商家");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The share button closes the dialog once the main thread has run for a moment.
        share.findViewById(R.id.mShareToWXButton).performClick();
        idle(10);
        assertFalse(share.isShowing());

        // While offline, any further request would fail. The no-more toast shows that the last
        // page was recognised without one.
        offline();   // a request past the last page would fail
        ListView rows = invite.findViewById(R.id.mListView);
        pullUp(invite.findViewById(R.id.mRefreshView), rows);
        waitFor("load-more ended", () -> rows.getTranslationY() == 0);
        idle(500);
        assertEquals(invite.getString(R.string.no_more), lastToast());

        // Setting http.proxyPort to the server's port lets the following requests reach the server
        // again.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        synchronized (server.store) {   // a second page of income
            // Twenty copies of record R8 create a second page. 179.60 − 11.60 = 168.00, which is
            // 20 × 8.40.
            JsonObject r8 = server.store.records.stream().filter(r -> r.get("id").getAsString().equals("R8")).findFirst().get();
            for (int i = 0; i < 20; i++) server.store.records.add(r8.deepCopy());
        }
        ((View) invite.findViewById(R.id.mInvitedShopName).getParent()).performClick();
        shops.performItemClick(shops.getChildAt(1), 1, 0);
        // The wait lasts until both pages are totalled and the load-more offset is back at 0.
        waitFor("two pages of income", () -> "179.60".equals(income.getText().toString()) && rows.getTranslationY() == 0);
        synchronized (server.store) {   // the backend refuses the next page (no data)
            // With the tokens cleared, the backend refuses the next page, so the total must stay
            // at 179.60.
            server.store.tokens.clear();
        }
        // The list scrolls at most five screens down to reach the end of page 1, so the pull-up
        // asks for the next page.
        for (int i = 0; i < 5 && rows.canScrollVertically(1); i++) rows.scrollListBy(rows.getHeight());   // to the end of page 1
        pullUp(invite.findViewById(R.id.mRefreshView), rows);
        waitFor("load-more ended", () -> rows.getTranslationY() == 0);
        assertEquals("179.60", income.getText().toString());
    }
}
