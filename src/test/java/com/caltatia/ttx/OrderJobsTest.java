/*
 * Robolectric tests for buying goods and handling orders against the in-process backend: a spec'd
 * commodity paid from the balance, refused and unpaid payments, the receiving-address screens and
 * their rules, and the my-orders screen with tracking, receipt and review. toPay walks the shared
 * path from a commodity's details to the order-confirm screen. Child screens that finish with a
 * result are handed back with returnTo so the parent reloads. Store checks run under the store's
 * lock, which user() and order() expect their callers to hold.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.caltatia.ttx.activities.AddOrModifyAddressActivity_;
import com.caltatia.ttx.activities.CommodityBuyActivity_;
import com.caltatia.ttx.activities.CommodityDetailsActivity_;
import com.caltatia.ttx.activities.CommodityOrderConfirmActivity_;
import com.caltatia.ttx.activities.CommodityPayActivity_;
import com.caltatia.ttx.activities.MyOrdersActivity;
import com.caltatia.ttx.activities.MyOrdersActivity_;
import com.caltatia.ttx.activities.PayResultActivity_;
import com.caltatia.ttx.activities.ReceivingAddressManageActivity_;
import com.caltatia.ttx.activities.ReviewActivity_;
import com.caltatia.ttx.activities.SettingsActivity_;
import com.caltatia.ttx.activities.ViewLogisticsActivity_;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderJobsTest extends JobTestBase {
    /**
     * Signed-in account whose orders, addresses and balance the checks look up; its balance starts
     * at 5000.
     */
    private static final String PHONE = "13800138000";

    /** Checks the option button showing text. */
    private static void choose(View view, String text) {
        // Depth-first over the whole tree; every RadioButton whose text equals the given text
        // exactly is clicked, not only the first.
        if (view instanceof RadioButton && text.equals(((RadioButton) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) choose(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Hands the result the child set back to the activity that started it for a result. */
    private static void returnTo(Activity from, Activity child) {
        // The child's own starting intent is passed as the request, so the parent's
        // onActivityResult sees the code and data the child set.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(10);
    }

    private static Activity started(Activity from) {
        // Returns the same activity so the call can sit inside next(); it only waits until some
        // screen has been started.
        waitFor("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return from;
    }

    private JsonObject user() {
        // No lock here: each caller reads it inside a synchronized block on the store.
        return server.store.users.get(PHONE);
    }

    /** Details → buy with the chosen spec → confirm order → the pay screen. */
    private static Activity toPay(String id, String name, String spec) {
        // Only the id is set, so the details screen fills itself from the backend, and the wait on
        // the name marks that answer.
        Commodity c = new Commodity();
        c.id = id;
        Activity details = start(CommodityDetailsActivity_.class,
                CommodityDetailsActivity_.intent(RuntimeEnvironment.getApplication()).data(c).get());
        waitFor("details", () -> shows(details, name));
        click(details, R.id.mBuyButton);
        Activity buy = next(details, CommodityBuyActivity_.class);
        // With a spec, the tap waits for the commodity's info, then for the dialog that the choice
        // raises to close; without one, a fixed idle covers the load.
        if (spec != null) {
            // a user taps a spec once the "请稍后" dialog is gone (the commodity's info has arrived)
            waitFor("specs", () -> shows(buy, spec) && !ShadowDialog.getLatestDialog().isShowing());
            choose(decor(buy), spec);
            waitFor("price", () -> !ShadowDialog.getLatestDialog().isShowing());
        } else {
            idle(1000);
        }
        clickText(decor(buy), "确定");
        Activity confirm = next(buy, CommodityOrderConfirmActivity_.class);
        // The confirm screen loads the receiving addresses behind a dialog, so the caller gets it
        // only once that dialog has closed.
        waitFor("addresses", () -> !ShadowDialog.getLatestDialog().isShowing());
        return confirm;
    }

    /** J19: a spec'd commodity bought with the balance: order at the backend, balance reduced, receipt, orders. */
    @Test
    public void j19_buyCommodityByBalance() {
        signIn(PHONE);
        // The confirm screen must show the default receiver, the chosen spec and the 219.00 price.
        Activity confirm = toPay("G2", "蓝牙耳机", "粉色");
        assertTrue(shows(confirm, "收货人：张三") && shows(confirm, "颜色：粉色") && shows(confirm, "￥219.00元"));
        clickText(decor(confirm), "提交订单");
        Activity pay = next(confirm, CommodityPayActivity_.class);
        type(pay, R.id.mPwdEditText, "test123");
        click(pay, R.id.mSureButton);
        Activity receipt = next(started(pay), PayResultActivity_.class);
        assertTrue(shows(receipt, "余额支付") && shows(receipt, "219.0") && shows(receipt, "蓝牙耳机"));
        synchronized (server.store) {
            // The order just placed is the last in the store's list; its priceId names the chosen
            // spec.
            JsonObject order = server.store.orders.get(server.store.orders.size() - 1);
            assertEquals("G2-2", order.get("priceId").getAsString());
            assertEquals(1, order.get("status").getAsInt());
            // 5000 less 219 leaves 4781, and the same figure must be saved on the device.
            assertEquals(4781, user().get("aviableBalance").getAsDouble(), 0.001);
        }
        assertEquals(4781, User.load().aviableBalance, 0.001);
        click(receipt, R.id.view_order_button);
        next(receipt, MyOrdersActivity_.class);
    }

    /** Out-of-stock spec, wrong pay password, and Alipay / UnionPay / mixed pay answered unpaid by their stand-ins. */
    @Test
    public void buyRules_outOfStockWrongPasswordAndUnpaidBilling() {
        signIn(PHONE);
        Commodity c = new Commodity();
        c.id = "G3";
        // G3 opened straight on the buy screen; choosing XL, a spec without stock, gives only the
        // toast.
        Activity buy = start(CommodityBuyActivity_.class, CommodityBuyActivity_.intent(RuntimeEnvironment.getApplication()).data(c).get());
        waitFor("specs", () -> shows(buy, "XL"));
        choose(decor(buy), "XL");
        waitFor("no stock", () -> "您所选规格的产品暂时无货!".equals(lastToast()));

        Activity confirm = toPay("G2", "蓝牙耳机", "白色");
        clickText(decor(confirm), "提交订单");
        Activity pay = next(confirm, CommodityPayActivity_.class);
        type(pay, R.id.mPwdEditText, "wrong1");
        click(pay, R.id.mSureButton);
        waitFor("password refused", () -> shows(pay, "密码错误"));
        // After the refused password the same screen is reused: the pay way is switched and
        // submitted again, each unpaid answer arriving as its own toast.
        clickText(decor(pay), "银联支付");
        click(pay, R.id.mSureButton);
        waitFor("unionpay unpaid", () -> "您已取消了支付！".equals(lastToast()));
        clickText(decor(pay), "支付宝支付");
        click(pay, R.id.mSureButton);
        waitFor("alipay unpaid", () -> "支付失败".equals(lastToast()));

        for (String way : new String[]{"银联支付", "支付宝支付"}) {   // payType 2: the mixed-pay popup
            // G4 has no spec, so toPay skips the choice; submitting its order opens a popup for
            // the second way of a mixed payment.
            Activity mixed = toPay("G4", "火锅底料礼盒", null);
            // Reset so that the wait cannot be met by the same toast left over from the previous
            // round.
            ShadowToast.reset();
            clickText(decor(mixed), "提交订单");
            // The popup is its own window, taken as the last view the window manager holds, and
            // the way is tapped there.
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(mixed.getWindowManager())).getViews();
            clickText(windows.get(windows.size() - 1), way);
            String answer = way.equals("支付宝支付") ? "支付失败" : "您已取消了支付！";
            waitFor(way + " unpaid", () -> answer.equals(lastToast()));
        }
        synchronized (server.store) {
            List<JsonObject> made = server.store.orders.stream().filter(o -> o.get("orderId").getAsString().startsWith("M1"))
                    .collect(Collectors.toList());
            // All four orders with ids starting M1 must still have status 0 and the balance must
            // still be 5000, so none of the refused or cancelled payments took money.
            assertEquals(4, made.size());
            assertTrue(made.stream().allMatch(o -> o.get("status").getAsInt() == 0));
            assertEquals(5000, user().get("aviableBalance").getAsDouble(), 0.001);
            // Removing the user's addresses sets up the last case: submitting with no receiving
            // address.
            server.store.addresses.removeIf(a -> a.get("phoneOwner").getAsString().equals(PHONE));
        }
        Activity none = toPay("G4", "火锅底料礼盒", null);   // no receiving address yet
        clickText(decor(none), "提交订单");
        assertEquals("请选择收货地址", lastToast());
    }

    /** J20: Settings → addresses: add one with the region picker, edit it, delete another, make it the default. */
    @Test
    public void j20_manageReceivingAddresses() {
        signIn(PHONE);
        Activity settings = start(SettingsActivity_.class, null);
        clickText(decor(settings), "收货地址管理");
        Activity manage = next(settings, ReceivingAddressManageActivity_.class);
        waitFor("addresses", () -> shows(manage, "李四"));
        // The right title text opens the add screen, whose region dialog has to close before
        // typing.
        click(manage, R.id.mRightText);
        Activity add = next(manage, AddOrModifyAddressActivity_.class);
        waitFor("regions", () -> !ShadowDialog.getLatestDialog().isShowing());
        type(add, R.id.mReceiverNameEditText, "王五");
        type(add, R.id.mReceiverAddressEditText, "长安街1号");
        type(add, R.id.mReceiverPostNumberEditText, "100010");
        type(add, R.id.mReceiverPhoneEditText, "13700000003");
        // Tapping the area field opens the region picker; accepting it fills province, city and
        // district as one string.
        click(add, R.id.mReceiverAreaEditText);
        clickText(dialog(), "确定");
        assertTrue(shows(add, "北京市北京市东城区"));
        clickText(decor(add), "保存");
        waitFor("added", () -> "添加地址成功".equals(lastToast()));
        // The add screen finished with a result; handing it back makes the manage list reload with
        // the new entry.
        returnTo(manage, add);
        waitFor("new address listed", () -> shows(manage, "王五"));

        clickText(decor(manage), "王五");
        // Tapping a row opens the same screen in edit mode, where saving gives a different toast.
        Activity edit = next(manage, AddOrModifyAddressActivity_.class);
        type(edit, R.id.mReceiverNameEditText, "王小五");
        clickText(decor(edit), "保存");
        waitFor("saved", () -> "地址保存成功".equals(lastToast()));
        returnTo(manage, edit);
        waitFor("edited address listed", () -> shows(manage, "王小五"));

        clickText(decor(manage), "李四");
        Activity delete = next(manage, AddOrModifyAddressActivity_.class);
        // In edit mode the right title text deletes, after a confirm dialog.
        click(delete, R.id.mRightText);
        clickText(dialog(), "删除");
        waitFor("deleted", () -> "删除地址成功".equals(lastToast()));
        returnTo(manage, delete);
        waitFor("deleted address gone", () -> !shows(manage, "李四"));

        ViewGroup list = manage.findViewById(R.id.mRadioGroupListView);
        // After one add and one delete, the list holds two addresses with the edited one second;
        // its box makes it the default.
        list.getChildAt(1).findViewById(R.id.mDefaultAddressCBox).performClick();
        clickText(dialog(), "确定");
        waitFor("default set", () -> "设置默认地址成功".equals(lastToast()));
        synchronized (server.store) {
            List<JsonObject> mine = server.store.addresses.stream()
                    .filter(a -> a.get("phoneOwner").getAsString().equals(PHONE)).collect(Collectors.toList());
            // Two remain: the two there were, plus one added and less one deleted; only the edited
            // one has defaultFlag 1.
            assertEquals(2, mine.size());
            assertEquals("王小五", mine.get(1).get("name").getAsString());
            assertEquals("北京市", mine.get(1).get("province").getAsString());
            assertEquals(1, mine.get(1).get("defaultFlag").getAsInt());
            assertEquals(0, mine.get(0).get("defaultFlag").getAsInt());
        }
    }

    /** Each missing address field stops the save with its toast; a 6th address is refused. */
    @Test
    public void addressRules_missingFieldsAndSixthAddress() {
        signIn(PHONE);
        Activity add = start(AddOrModifyAddressActivity_.class, null);
        waitFor("regions", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Each row holds the toast expected while a field is empty, that field's id and a value.
        // The loop saves, checks the toast, then fills the field, so each save fails on the next
        // field in this order.
        Object[][] steps = {{"姓名不能为空", R.id.mReceiverNameEditText, "王五"}, {"地址不能为空", R.id.mReceiverAddressEditText, "长安街1号"},
                {"邮编不能为空", R.id.mReceiverPostNumberEditText, "100010"}, {"电话号码不能为空", R.id.mReceiverPhoneEditText, "13700000003"}};
        for (Object[] step : steps) {
            clickText(decor(add), "保存");
            assertEquals(step[0], lastToast());
            type(add, (Integer) step[1], (String) step[2]);
        }
        // With all four fields filled, the region is the last check.
        clickText(decor(add), "保存");
        assertEquals("请选择省市区", lastToast());

        synchronized (server.store) {
            // Three copies of the second stored address, with ids 90, 91 and 92, bring the list to
            // five, the limit the manage screen enforces.
            for (int i = 0; i < 3; i++) {
                JsonObject copy = server.store.addresses.get(1).deepCopy();
                copy.addProperty("id", "9" + i);
                server.store.addresses.add(copy);
            }
        }
        Activity manage = start(ReceivingAddressManageActivity_.class, null);
        waitFor("five addresses", () -> ((ViewGroup) manage.findViewById(R.id.mRadioGroupListView)).getChildCount() == 5);
        click(manage, R.id.mRightText);
        // The add tap shows the limit dialog instead of starting the add screen.
        assertTrue(texts(dialog()).contains("已经保存5个收货地址，不能再继续添加"));
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    /** J21: my orders opened on 待收货: the tab indicator, tracking, confirm receipt, review a received order. */
    @Test
    public void j21_myOrders() {
        signIn(PHONE);
        Activity orders = start(MyOrdersActivity_.class, MyOrdersActivity_.intent(RuntimeEnvironment.getApplication())
                .type(MyOrdersActivity.Type.WaitToTakeOver).get());
        // The arrow sits at the tab index times a third of the screen width, so for WaitToTakeOver
        // at index 2 a 480-pixel screen gives 160 and a scroll of 320.
        int xDis = orders.getResources().getDisplayMetrics().widthPixels / 3;
        assertEquals(xDis * 2, orders.findViewById(R.id.mArrowMoverView).getScrollX());
        waitFor("orders", () -> shows(orders, "蓝牙耳机") && shows(orders, "火锅底料礼盒"));

        clickInRow(decor(orders), "蓝牙耳机", "查看物流");
        Activity tracking = next(orders, ViewLogisticsActivity_.class);
        waitFor("tracking", () -> shows(tracking, "【成都】快件正在派送中"));
        assertTrue(shows(tracking, "SF1001"));
        // A ListView has children only for rows on screen, so all three tracking lines must be
        // shown at once.
        assertEquals("every line on the screen", 3, ((ListView) tracking.findViewById(R.id.mLogisticsDetailsListView)).getChildCount());

        // Receipt is confirmed from the 全部 page; the 待收货 page, kept alive by the pager, must then
        // drop the order.
        clickInRow(page(orders, 0), "蓝牙耳机", "确认收货");   // on the 全部 page
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("received", () -> "确认收货成功!".equals(lastToast()));
        waitFor("待收货 reloaded", () -> !texts(page(orders, 2)).contains("蓝牙耳机"));

        clickInRow(decor(orders), "火锅底料礼盒", "去评价");
        Activity review = next(orders, ReviewActivity_.class);
        type(review, R.id.mReviewContentEditText, "味道很正宗");
        click(review, R.id.mRightText);
        // The review screen finishes once the backend accepts the review.
        waitFor("review sent", review::isFinishing);
        synchronized (server.store) {
            // The two orders' statuses and the stored comment show that both actions reached the
            // backend.
            assertEquals(3, order("M9001").get("status").getAsInt());
            assertEquals(5, order("M9002").get("status").getAsInt());
            assertTrue(server.store.goodsComments.stream().anyMatch(c -> c.get("content").getAsString().equals("味道很正宗")));
        }

        leaveBeforeAnswers(MyOrdersActivity_.class, null, 1500);   // my orders left before its lists arrive
    }

    private JsonObject order(String id) {
        // Throws when no order has the id; callers hold the store lock.
        return server.store.orders.stream().filter(o -> o.get("orderId").getAsString().equals(id)).findFirst().get();
    }

    /** Taps the button in the first list row that shows rowText. */
    private static void clickInRow(View root, String rowText, String button) {
        // Rows match on an exact text element, unlike item()'s substring match, and only the first
        // matching row is tapped.
        for (ListView list : lists(root)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(rowText)) {
                    clickText(list.getChildAt(i), button);
                    return;
                }
            }
        }
        // Reached only when no list holds such a row, so the failure names the missing row.
        throw new AssertionError("no row " + rowText);
    }

    /** The view of the orders screen's page at the position (its pager keeps all three). */
    private static View page(Activity orders, int position) {
        // The tag follows the form FragmentPagerAdapter gives its pages, so each page is found by
        // pager id and position: 0 is 全部 and 2 is 待收货.
        return ((FragmentActivity) orders).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + position).getView();
    }

    /**
     * Depth-first collection; a ListView's own children are not searched further.
     */
    private static List<ListView> lists(View view) {
        List<ListView> out = new java.util.ArrayList<>();
        if (view instanceof ListView) out.add((ListView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(lists(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}

