/*
 * Robolectric tests that drive the merchant screens end to end against the in-process backend held
 * in server: finding merchants by search and trade, opening a merchant's details, paying from the
 * balance, scanning a generated QR image, refused codes and empty searches, and shaking the phone
 * for an award. Each test starts a screen, follows the intents it fires with next, and checks what
 * is shown or what server.store holds. Reads of the store take its lock, the same monitor that
 * details() holds to keep the backend from answering before the screen is built.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.caltatia.ttx.activities.AddressMapActivity;
import com.caltatia.ttx.activities.CommodityInShopActivity_;
import com.caltatia.ttx.activities.ImagesActivity_;
import com.caltatia.ttx.activities.MainActivity_;
import com.caltatia.ttx.activities.MerchantDetailsActivity_;
import com.caltatia.ttx.activities.MerchantListActivity_;
import com.caltatia.ttx.activities.MerchantReviewListActivity_;
import com.caltatia.ttx.activities.MerchantSearchActivity_;
import com.caltatia.ttx.activities.OnlinePayOfflineOrderActivity_;
import com.caltatia.ttx.activities.PayActivity_;
import com.caltatia.ttx.activities.PayResultActivity_;
import com.caltatia.ttx.activities.ScanPayActivity_;
import com.caltatia.ttx.activities.SearchActivity_;
import com.caltatia.ttx.activities.SharkAwardRecordActivity_;
import com.caltatia.ttx.activities.SharkItOffActivity_;
import com.caltatia.ttx.models.Merchant;
import com.caltatia.ttx.models.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9-J12 and J30: finding, viewing and paying merchants, scanning their codes, shaking for a prize. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MerchantJobsTest.RealTabHost.class, MerchantJobsTest.RealTabSpec.class})
public class MerchantJobsTest extends JobTestBase {
    /** Robolectric's ShadowTabHost puts tab indicators into the TabHost, not its TabWidget, so no tap reaches them: the platform's TabHost runs instead. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Empty shadow for TabSpec, registered next to RealTabHost in the class's Config, so spec
    // calls also run the platform's own code rather than Robolectric's shadow.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Account signed in for the paying tests; balance() reads this user's record, which the
    // assertions expect at 5000 before any payment.
    private static final String PHONE = "13800138000";
    // Payload that scan() encodes into the QR image; the j12 test expects ScanPay to show its
    // tranAmount as ￥25.00 and to pass the same "25.00" string on as the money extra.
    private static final String M001_QR = "{\"qrCodeType\":1001,\"mchCode\":\"M001\",\"tranAmount\":\"25.00\"}";

    /** Taps the row or cell of a list or grid that shows the text (header rows excluded). */
    private static void clickItem(Activity activity, int id, String text) {
        // The wait comes first because rows exist only once the adapter is filled and laid out;
        // the index is then looked up again on the settled list.
        waitFor("item " + text, () -> item(activity.findViewById(id), text) >= 0);
        AdapterView<?> list = activity.findViewById(id);
        int i = item(list, text);
        // The position passed is the adapter position, the child index plus the first visible
        // position: with the list scrolled to start at row 7, child 2 is reported as position 9.
        // The id argument is 0.
        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        idle(50);
    }

    /** The index of the shown row or cell (header rows excluded) with the text, or -1. */
    private static int item(AdapterView<?> list, String text) {
        // Only a ListView has header rows; for a GridView the count stays 0, so every cell is a
        // candidate.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        // A null list yields -1, so clickItem's wait keeps polling while the view is not yet
        // found.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Text matching is by substring on any text in the row, and headers are skipped by
            // adapter position: with one header and the list at the top, child 0 is skipped and
            // child 1 is the first data row.
            if (list.getFirstVisiblePosition() + i >= headers && texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                return i;
            }
        }
        return -1;
    }

    private double balance() {
        // Locked on the store so the read does not overlap the in-process backend's changes to the
        // same user record.
        synchronized (server.store) {
            return server.store.users.get(PHONE).get("aviableBalance").getAsDouble();
        }
    }

    private static Activity merchantList(Intent intent) {
        // Returns only once the most recent dialog has closed, so callers see the loaded rows.
        Activity list = start(MerchantListActivity_.class, intent);
        waitFor("merchant list", () -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /**
     * The details screen of the intent, drawn before the backend answers. The tab host attaches its fragments at the
     * first frame, which on a device comes long before a network answer; here the in-process backend answers while
     * Robolectric still builds the screen, so the backend is held until the screen is shown.
     */
    private Activity details(Intent intent) {
        Activity details;
        // Starting inside the lock is what holds the backend: its answer can only be written once
        // start returns and the monitor is released.
        synchronized (server.store) {
            details = start(MerchantDetailsActivity_.class, intent);
        }
        waitFor("merchant details", () -> shows(details, "好去处"));
        return details;
    }

    private Activity details(String code) {
        // Only the code is set, so everything the details screen shows comes from the backend's
        // answer.
        Merchant merchant = new Merchant();
        merchant.code = code;
        return details(MerchantDetailsActivity_.intent(RuntimeEnvironment.getApplication()).data(merchant).get());
    }

    /** Home scan icon -> the scanner stand-in reading a QR image of the content -> the home screen gets its result. */
    private static void scan(Activity main, String content) throws Exception {
        // A 300 by 300 matrix is copied pixel by pixel into a bitmap, set bits black and the rest
        // white, so the saved PNG holds a readable QR symbol of the content.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // The PNG's path goes into the ttx.scanImage system property before the scan icon is
        // tapped.
        File png = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("ttx.scanImage", png.getPath());
        click(main, R.id.mScanImageView);
        // The tap must start CaptureActivity; that activity is then built and set up by hand from
        // the same intent, since Robolectric does not run started activities itself.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The capture screen's result code and intent are delivered to the home screen as the
        // answer to its request, which is what makes it act on the scanned content.
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle(50);
    }

    /** J9: the home search, a trade cell, the list's trade tabs and 更多 list the matching merchants. */
    @Test
    public void j09_findMerchants() {
        Activity main = start(MainActivity_.class, null);
        waitFor("home", () -> shows(main, "休闲娱乐"));
        // The query is submitted with the keyboard's search action, not a button.
        click(main, R.id.layoutSearch);
        Activity search = next(main, SearchActivity_.class);
        type(search, R.id.mSearchView, "火锅");
        ((TextView) search.findViewById(R.id.mSearchView)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity found = next(search, MerchantListActivity_.class);
        waitFor("search results", () -> shows(found, "蜀香火锅"));
        // The negative check shows that the list is filtered by the query rather than listing
        // every merchant.
        assertFalse(shows(found, "老码头串串"));

        // Back on the home screen, the trade cell opens a list limited to that trade, so a
        // merchant of another trade must be absent.
        clickItem(main, R.id.mTypeGridView, "休闲娱乐");
        Activity trade = next(main, MerchantListActivity_.class);
        waitFor("trade merchants", () -> shows(trade, "星光影城"));
        assertFalse(shows(trade, "蜀香火锅"));

        click(main, R.id.mMallContainer);
        Activity all = next(main, MerchantListActivity_.class);
        waitFor("all merchants", () -> shows(all, "蜀香火锅") && shows(all, "星光影城"));
        ListView rows = all.findViewById(R.id.mListView);
        // A ListView creates views only for rows on screen, so selecting the last row makes it lay
        // out its tail, and the last merchant becomes visible to shows().
        rows.setSelection(rows.getCount() - 1);
        waitFor("last row", () -> shows(all, "川味小厨"));
        assertFalse(shows(all, "京味烤鸭"));
        // A trade tab reloads the same list in place; the wait is for the earlier merchant to
        // vanish, since the other expected merchant was already on screen and could not reveal the
        // reload.
        clickText(decor(all), "休闲娱乐");
        waitFor("tab reload", () -> !shows(all, "蜀香火锅"));
        assertTrue(shows(all, "星光影城"));

        // 更多 opens the trade picker, whose grid cell opens a fresh list for that trade.
        clickText(decor(all), "更多");
        Activity trades = next(all, MerchantSearchActivity_.class);
        clickItem(trades, R.id.mGridView, "酒店");
        Activity hotels = next(trades, MerchantListActivity_.class);
        waitFor("hotels", () -> shows(hotels, "锦江宾馆"));
        assertFalse(shows(hotels, "星光影城"));
    }

    /** J10: a merchant row opens its details: data, goods, reviews, images, map, dialer. */
    @Test
    public void j10_viewAMerchant() {
        // Opened as a search for one merchant name, so its row is there to tap.
        Activity list = merchantList(MerchantListActivity_.intent(RuntimeEnvironment.getApplication()).search(true).searchTag("蜀香").get());
        clickItem(list, R.id.mListView, "蜀香火锅");
        // The row's intent is taken and replayed through details(), which holds the backend until
        // the screen is built.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MerchantDetailsActivity_.class.getName(), intent.getComponent().getClassName());
        Activity details = details(intent);
        assertTrue(shows(details, "成都市锦江区春熙路88号"));
        assertTrue(shows(details, "蜀香火锅，美食好去处"));

        // The banner's first child is its pager; tapping the pager's first page opens the image
        // viewer with all three banner images in its data extra.
        ViewGroup pager = (ViewGroup) ((ViewGroup) details.findViewById(R.id.mBannerView)).getChildAt(0);
        pager.getChildAt(0).performClick();
        assertEquals(3, next(details, ImagesActivity_.class).getIntent().getStringArrayListExtra("data").size());

        clickText(decor(details), "成都市锦江区春熙路88号");
        assertTrue(shows(next(details, AddressMapActivity.class), "成都市锦江区春熙路88号"));

        // Dialing takes two steps: the confirm dialog, then a list dialog whose first item fires
        // ACTION_DIAL with a tel: URI.
        click(details, R.id.callButton);
        clickText(dialog(), "确定拨打");
        idle(300);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:028-80000001", dial.getDataString());

        // Goods and reviews are tabs of the details screen: each is clicked, given time to load,
        // and its 查看 link opens the full list screen.
        clickText(decor(details), "相关产品");
        idle(300);
        assertTrue(shows(details, "火锅底料礼盒"));
        clickText(decor(details), "查看更多商品");
        Activity goods = next(details, CommodityInShopActivity_.class);
        waitFor("shop goods", () -> shows(goods, "火锅底料礼盒"));

        clickText(decor(details), "评价");
        idle(300);
        assertTrue(shows(details, "味道很好，下次还来！"));
        clickText(decor(details), "查看全部评价");
        Activity reviews = next(details, MerchantReviewListActivity_.class);
        waitFor("all reviews", () -> shows(reviews, "服务热情，上菜快。"));
    }

    /** J11: 在线支付 25 yuan from the balance gives the receipt and takes the money at the backend. */
    @Test
    public void j11_payAMerchantByBalance() {
        signIn(PHONE);
        Activity details = details("M001");
        click(details, R.id.mPayOnline);
        Activity order = next(details, OnlinePayOfflineOrderActivity_.class);
        // 25 is above the 20 yuan floor checked in merchantPaymentRules, so the order goes on to
        // the pay screen.
        type(order, R.id.mMoneyEditText, "25");
        clickText(decor(order), "确认买单");
        idle(300);
        Activity pay = next(order, PayActivity_.class);
        type(pay, R.id.mPwdEditText, "test123");
        clickText(decor(pay), "确认支付");
        // The receipt starts only after the backend answers the payment, so the wait is for any
        // started screen, and next() then checks that it is the receipt.
        waitFor("receipt", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Activity receipt = next(pay, PayResultActivity_.class);
        assertTrue(shows(receipt, "余额支付"));
        assertTrue(shows(receipt, "蜀香火锅"));
        // 5000 less 25 gives 4975, checked at the backend and in the user stored on the device, so
        // the app must have saved the new balance too.
        assertEquals(4975, balance(), 0.001);
        assertEquals(4975, User.load().aviableBalance, 0.001);
    }

    /** Below 20 yuan nothing opens; a wrong password is shown under the field and nothing is paid. */
    @Test
    public void merchantPaymentRules() {
        signIn(PHONE);
        Activity details = details("M001");
        click(details, R.id.mPayOnline);
        Activity order = next(details, OnlinePayOfflineOrderActivity_.class);
        // 19.99 is just under the floor: a toast appears and no screen is started.
        type(order, R.id.mMoneyEditText, "19.99");
        clickText(decor(order), "确认买单");
        idle(300);
        assertEquals("消费金额不得小于20元!", lastToast());
        assertNull(shadowOf(order).getNextStartedActivity());
        // A lone dot is not an amount above 0 and gets its own toast; no idle is needed because
        // the toast is read straight after the click.
        type(order, R.id.mMoneyEditText, ".");
        clickText(decor(order), "确认买单");
        assertEquals("请输入大于0的金额!", lastToast());

        // 30 passes the floor, so the failure that follows comes from the password alone.
        type(order, R.id.mMoneyEditText, "30");
        clickText(decor(order), "确认买单");
        idle(300);
        Activity pay = next(order, PayActivity_.class);
        type(pay, R.id.mPwdEditText, "wrong1");
        clickText(decor(pay), "确认支付");
        waitFor("password check", () -> pay.findViewById(R.id.mErrorTipsContainer).getVisibility() == View.VISIBLE);
        assertEquals("密码错误", ((TextView) pay.findViewById(R.id.mPwdErrorTips)).getText().toString());
        assertNull(shadowOf(pay).getNextStartedActivity());
        // With the password refused, the backend balance stays at its starting 5000.
        assertEquals(5000, balance(), 0.001);
    }

    /** J12: a merchant's QR code opens ScanPay; balance goes on to PayActivity (the app offers no other way here). */
    @Test
    public void j12_scanAMerchantCodeToPay() throws Exception {
        signIn(PHONE);
        Activity main = start(MainActivity_.class, null);
        // The M001 payload goes through the capture screen, and the home screen opens ScanPay for
        // that merchant and amount.
        scan(main, M001_QR);
        Activity scanPay = next(main, ScanPayActivity_.class);
        waitFor("merchant name", () -> shows(scanPay, "蜀香火锅"));
        assertTrue(shows(scanPay, "￥25.00"));
        clickText(decor(scanPay), "确认支付");
        // The started intent is only inspected, not launched; its money extra must carry the QR
        // amount string unchanged.
        Intent balancePay = shadowOf(scanPay).getNextStartedActivity();
        assertEquals(PayActivity_.class.getName(), balancePay.getComponent().getClassName());
        assertEquals("25.00", balancePay.getStringExtra("money"));
    }

    /** A code that is not the app's JSON is refused; searches without hits say so. */
    @Test
    public void foreignCodesAndEmptySearches() throws Exception {
        Activity main = start(MainActivity_.class, null);
        // A URL makes a valid QR symbol but not the app's JSON payload, so the home screen answers
        // with a toast and starts nothing.
        scan(main, "http://example.com/pay?mch=M001");
        assertEquals("该二维码无法识别!", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Activity none = merchantList(MerchantListActivity_.intent(main).search(true).searchTag("不存在的店").get());
        assertTrue(shows(none, "没搜索到相关商家!"));
        // A city with no merchants still gets its trade tabs, so the wait for 更多 comes before the
        // one for the empty-list text.
        Activity empty = merchantList(MerchantListActivity_.intent(main).city("上海市").get());
        waitFor("trade tabs", () -> shows(empty, "更多"));
        waitFor("empty list", () -> shows(empty, "这里还没有相关商家哟~"));
    }

    /** J30: two shakes of the phone bring the award dialog, which leads to the award record. */
    @Test
    public void j30_shakeForAPrize() {
        Activity main = start(MainActivity_.class, null);
        click(main, R.id.mSharkItOffImageView);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Built by hand through a controller so that the accelerometer can be added between
        // create() and the start and resume that follow.
        ActivityController<SharkItOffActivity_> controller = Robolectric.buildActivity(SharkItOffActivity_.class, intent).create();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Activity shake = controller.start().resume().visible().get();
        // Three readings swing the x axis 20, -20, 20 with gravity on z, so the direction flips
        // twice: the two shakes the award needs.
        Runnable shakeTwice = () -> {
            for (int i = 0; i < 3; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(accelerometer).setValues(new float[]{i % 2 == 0 ? 20 : -20, 0, 9.8f}).build());
            }
        };
        shakeTwice.run();
        // The idle gives the award dialog time to appear before its record button is tapped.
        idle(2100);
        dialog().findViewById(R.id.mViewAwardRecordButton).performClick();
        next(shake, SharkAwardRecordActivity_.class);
        shakeTwice.run();   // then the screen closes while the award is still loading
        // The idle after destroy lets the pending award answer arrive while the screen is already
        // gone.
        controller.pause().stop().destroy();
        idle(2100);
    }
}
