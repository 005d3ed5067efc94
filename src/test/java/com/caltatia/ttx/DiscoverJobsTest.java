/*
 * Robolectric tests for the 发现 tab and the screens it leads to: lotteries and their winners,
 * activities, messages, help and feedback. They also cover the personal tab's balances, VIP level
 * and avatar upload. Each test signs in, drives the screens by view id or visible text and waits
 * for results. It then checks the screen and the backend's store, reading the store under its
 * monitor. Some tests change the store before they start so that a case appears, such as extra
 * lottery draws.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.GridView;

import com.caltatia.ttx.activities.Activity2Activity_;
import com.caltatia.ttx.activities.Activity2DetailsActivity_;
import com.caltatia.ttx.activities.FeedbackActivity_;
import com.caltatia.ttx.activities.HelpAndFeedbackActivity_;
import com.caltatia.ttx.activities.LotteryActivity_;
import com.caltatia.ttx.activities.LotteryBuyActivity_;
import com.caltatia.ttx.activities.LotteryWinnersActivity_;
import com.caltatia.ttx.activities.MainActivity_;
import com.caltatia.ttx.activities.MyLeaveActivity_;
import com.caltatia.ttx.activities.MessageActivity_;
import com.caltatia.ttx.activities.MessageDetailsActivity_;
import com.caltatia.ttx.models.Lottery;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverJobsTest extends JobTestBase {

    private static Activity mainOnTab(int tab) {
        Activity main = start(MainActivity_.class, null);
        GridView tabs = main.findViewById(R.id.mMainTabs);
        // Taps the tab's own child view, with id 0. The tests use position 2 for 发现 and 3 for
        // 个人中心.
        tabs.performItemClick(tabs.getChildAt(tab), tab, 0);
        idle(100);
        return main;
    }

    /** J28: 发现 → lottery list → buy 1 share; an ended draw shows its winners with masked phones. */
    @Test
    public void j28_lottery() {
        signIn("13800138000");
        synchronized (server.store) {
            // Eight copies of draws.get(3) push the list past one page. The assertions below
            // expect 13 rows once the second page has loaded.
            for (int i = 0; i < 8; i++) server.store.draws.add(server.store.draws.get(3).deepCopy());
        }
        Activity main = mainOnTab(2);
        click(main, R.id.mFirstActivityContainerFrameLayout);
        Activity list = next(main, LotteryActivity_.class);
        waitFor("draws", () -> shows(list, "智能手机 X1"));
        ListView rows = list.findViewById(R.id.mListView);
        // Pulling up on the refresh view loads the next page into the same adapter.
        pullUp(list.findViewById(R.id.mRefreshView), rows);
        waitFor("second page", () -> rows.getAdapter().getCount() == 13);
        // Only row 2 has state -1, so none of the copies are in that state.
        for (int i = 0; i < 13; i++) assertEquals(i == 2, ((Lottery) rows.getAdapter().getItem(i)).state == -1);
        rows.setSelection(0);
        idle(100);
        // The first draw offers 200 chances and shows 120 left.
        assertTrue(shows(list, "限量200次机会，还剩120次机会"));
        list.findViewById(R.id.mGoToLotteryButton).performClick();
        Activity buy = next(list, LotteryBuyActivity_.class);
        clickText(decor(buy), "确定");
        waitFor("bought", () -> "购买成功,请等待开奖!".equals(lastToast()));
        synchronized (server.store) {
            JsonObject draw = server.store.draws.get(0);
            // Buying one share leaves the first draw with 119, one fewer than the 120 shown
            // before. The two balances must add up to 4990 within 0.001.
            assertEquals(119, draw.get("countNum").getAsInt());
            assertEquals(4990, server.store.users.get("13800138000").get("aviableBalance").getAsDouble()
                    + server.store.users.get("13800138000").get("consumeBalance").getAsDouble(), 0.001);
        }
        rows.setSelection(rows.getCount() - 1);
        idle(100);
        clickText(decor(list), "中奖名单");
        Activity winners = next(list, LotteryWinnersActivity_.class);
        // The phones are masked with the first three and last four digits showing and four stars
        // in between.
        waitFor("winners", () -> shows(winners, "138 **** 5678"));
        assertTrue(shows(winners, "139 **** 4321") && shows(winners, "保温杯"));
    }

    /** J29: 发现 shows the ad banner (an ad opens the lottery); the second tile lists activities and opens one. */
    @Test
    public void j29_discoverTabAndActivities() {
        signIn("13800138000");
        Activity main = mainOnTab(2);
        View tiles = (View) main.findViewById(R.id.mFirstActivityContainerFrameLayout).getParent();
        ViewGroup banner = tiles.findViewById(R.id.mBannerView);   // the home tab has a banner of that id too
        // The banner's first child holds the ad pages and its second holds the page dots. Two dots
        // mean two ads.
        ViewGroup pages = (ViewGroup) banner.getChildAt(0), dots = (ViewGroup) banner.getChildAt(1);
        waitFor("banner", () -> pages.getChildCount() > 0);
        assertEquals(2, dots.getChildCount());
        // Tapping the first ad must open the lottery list.
        pages.getChildAt(0).performClick();
        next(main, LotteryActivity_.class);
        click(main, R.id.mSecondActivityContainerFrameLayout);
        Activity list = next(main, Activity2Activity_.class);
        waitFor("activities", () -> shows(list, "家居焕新季"));
        ListView rows = list.findViewById(R.id.mListView);
        // The activity list puts a 10-pixel divider between rows.
        assertEquals(10, rows.getDividerHeight());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity details = next(list, Activity2DetailsActivity_.class);
        assertTrue(shows(details, "周末美食节") && shows(details, "本周末全城美食商家满100减20。"));
    }

    /**
     * Counts only the rows currently laid out, not every item in the adapter.
     */
    private static long unreadFlags(Activity list) {
        ListView rows = list.findViewById(R.id.mListView);
        long n = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).findViewById(R.id.mUnreadFlagImageView).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    /**
     * State 0 marks an unread message in the store.
     */
    private int unreadOnServer() {
        synchronized (server.store) {
            return (int) server.store.messages.stream().filter(m -> m.get("state").getAsInt() == 0).count();
        }
    }

    /** J31: messages newest first; opening one marks it read on the backend and in the list; 全部已读 marks the rest. */
    @Test
    public void j31_messages() {
        signIn("13800138000");
        Activity list = start(MessageActivity_.class, null);
        waitFor("messages", () -> shows(list, "返现到账"));
        assertEquals(2, unreadFlags(list));
        ListView rows = list.findViewById(R.id.mListView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity details = next(list, MessageDetailsActivity_.class);
        assertTrue(shows(details, "您的每日返现12.50元已到账。") && shows(details, "2024-05-21") && shows(details, "08:00:00"));
        // The details screen sets RESULT_OK after the backend accepts the read, which leaves one
        // unread message there.
        waitFor("read", () -> shadowOf(details).getResultCode() == Activity.RESULT_OK);
        assertEquals(1, unreadOnServer());
        details.finish();
        // The list clears the row's flag only when it gets this result, so the test passes the
        // result on by hand.
        shadowOf(list).receiveResult(details.getIntent(), shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        idle(100);
        assertEquals(1, unreadFlags(list));
        clickText(decor(list), "全部已读");
        waitFor("all read", () -> unreadFlags(list) == 0);
        assertEquals(0, unreadOnServer());
    }

    /** J32: the FAQ opens an answer; 我要反馈 sends a feedback the backend keeps. */
    @Test
    public void j32_helpAndFeedback() {
        signIn("13800138000");
        Activity help = start(HelpAndFeedbackActivity_.class, null);
        waitFor("FAQ", () -> shows(help, "如何提现？"));
        ExpandableListView faq = help.findViewById(R.id.mExpandableListView);
        // Opens group 1 so its answer is shown.
        faq.performItemClick(faq.getChildAt(1), 1, 1);
        idle(100);
        assertTrue(shows(help, "绑定银行卡后，在个人中心点击提现，金额不少于100元且为10的整倍数。"));
        clickText(decor(help), "我要反馈");
        Activity feedback = next(help, FeedbackActivity_.class);
        type(feedback, R.id.mContentEditText, "希望增加更多本地商家的优惠活动");
        clickText(decor(feedback), "提交");
        waitFor("thanks", () -> "谢谢您的反馈!".equals(lastToast()));
        assertTrue(feedback.isFinishing());
        synchronized (server.store) {
            assertEquals("希望增加更多本地商家的优惠活动", server.store.feedbacks.get(0).get("content").getAsString());
        }
    }

    /** A feedback under 10 characters is refused before anything is sent. */
    @Test
    public void feedbackUnderTenCharacters() {
        signIn("13800138000");
        Activity feedback = start(FeedbackActivity_.class, null);
        // 太慢了 has three characters, fewer than the ten required.
        type(feedback, R.id.mContentEditText, "太慢了");
        clickText(decor(feedback), "提交");
        assertEquals("反馈内容不能少于10个字哟!", lastToast());
        // Waiting 500 ms gives any request time to arrive before the test checks that none was
        // stored.
        idle(500);
        synchronized (server.store) {
            assertTrue(server.store.feedbacks.isEmpty());
        }
    }

    /** An account without messages sees the empty state, not a list. */
    @Test
    public void emptyMessageList() {
        // This account has no messages in the store.
        signIn("13900139000");
        Activity list = start(MessageActivity_.class, null);
        waitFor("empty state", () -> shows(list, "暂无数据"));
        // The list is made INVISIBLE, not GONE, while the empty state shows.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.mListView).getVisibility());
    }

    /** J33: 个人中心 shows balances and the VIP level; a new avatar picked from the device is uploaded and saved. */
    @Test
    public void j33_profileAvatarAndVipLevel() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            // A 64×64 PNG in the public Pictures folder gives the picker exactly one image to
            // choose.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        signIn("13800138000");
        Activity main = mainOnTab(3);
        waitFor("grade", () -> shows(main, "VIP4"));
        // 1200 of 1500 growth points leaves 1500 − 1200 = 300 to reach VIP5.
        assertTrue(shows(main, "5000.00") && shows(main, "1200/1500") && shows(main, "距离VIP5还有300成长值(1元=1成长值)"));
        click(main, R.id.mVipDescImageView);
        Activity leave = next(main, MyLeaveActivity_.class);
        assertTrue(shows(leave, "1200积分") && shows(leave, "1001") && shows(leave, "5000"));

        click(main, R.id.mHeaderImageView);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.mSureButton).performClick();
        // Tapping the avatar asks for confirmation first. The wait lets the picker request be made
        // before it is read.
        idle(1000);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request.intent).setup().get();
        // The picker's file list is the first child of the first child of its content view.
        ListView files = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        files.performItemClick(files.getChildAt(0), 0, 0);
        // Tapping OK makes the picker return the chosen file as its result.
        clickText(decor(picker), picker.getString(android.R.string.ok));
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("avatar saved", () -> "头像修改成功".equals(lastToast()));
        synchronized (server.store) {
            String avatar = server.store.users.get("13800138000").get("avatar").getAsString();
            // The saved avatar is a URL that starts with backend.Server.IMG. The rest of it must
            // name a stored file, which shows the upload reached the store.
            assertTrue(avatar, server.store.files.containsKey(avatar.substring(backend.Server.IMG.length())));
        }
    }
}
