/*
 * Journey tests for the mall tab and the screens reached from it: browsing, search and type
 * filters, time-limited discounts, flagship stores, headlines and web pages, commodity details and
 * reviews, paging, sorting, empty lists, flash-sale and stock rules, and a headline link that
 * needs login. Each test starts screens through JobTestBase and changes server.store under its
 * monitor before the screens ask for data. It then waits for the backend's answers with waitFor
 * and checks the visible texts, the list contents or the intents a tap started. The private
 * helpers read commodities out of list adapters and locate the mall fragment's view.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.caltatia.ttx.activities.BrandFlagshipStoreActivity_;
import com.caltatia.ttx.activities.BrowserActivity_;
import com.caltatia.ttx.activities.CommodityDetailsActivity_;
import com.caltatia.ttx.activities.CommodityListActivity_;
import com.caltatia.ttx.activities.CommodityReviewsActivity_;
import com.caltatia.ttx.activities.CommoditySearchActivity_;
import com.caltatia.ttx.activities.ImagesActivity_;
import com.caltatia.ttx.activities.LoginActivity_;
import com.caltatia.ttx.activities.LotteryActivity_;
import com.caltatia.ttx.activities.MainActivity_;
import com.caltatia.ttx.activities.MerchantDetailsActivity_;
import com.caltatia.ttx.activities.RegistrationStep2Activity_;
import com.caltatia.ttx.activities.SearchActivity_;
import com.caltatia.ttx.activities.TKHeadlineActivity_;
import com.caltatia.ttx.activities.TimeLimitDiscountActivity_;
import com.caltatia.ttx.activities.WebDescriptionActivity_;
import com.caltatia.ttx.activities.fragments.MallFragment;
import com.caltatia.ttx.models.Commodity;
import com.caltatia.ttx.models.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallJobsTest extends JobTestBase {
    /** The mall tab of the main screen, filled from the backend. */
    private static View mall(FragmentActivity main) {
        ((GridView) main.findViewById(R.id.mMainTabs)).performItemClick(null, 1, 0);
        // Item 1 of the main tabs was clicked above to show the mall. The last MallFragment among
        // the support fragments supplies the view.
        View root = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MallFragment) root = f.getView();
        // A separate variable, because the lambda below cannot capture root, which the loop
        // reassigns.
        View mall = root;
        // Both a goods name and a flagship store name must show, so the goods list and the
        // flagship grid have both been filled.
        waitFor("mall goods", () -> texts(mall).contains("智能手机 X1") && texts(mall).contains("数码旗舰馆"));
        return mall;
    }

    /** The commodities the list holds, in order. */
    private static List<Commodity> items(ListView list) {
        List<Commodity> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries that are not Commodity objects are skipped, so positions in the result need
            // not match adapter positions.
            if (list.getAdapter().getItem(i) instanceof Commodity) out.add((Commodity) list.getAdapter().getItem(i));
        }
        return out;
    }

    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (Commodity c : items(list)) out.add(c.name);
        return out;
    }

    /** Types the words into the search screen and searches with the keyboard's action; the results screen. */
    private static Activity search(Activity search, String words) {
        EditText box = search.findViewById(R.id.mSearchView);
        box.setText(words);
        // Sends the search action straight to the box, as the soft keyboard's search key would; no
        // view is clicked.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Fails unless the search started the commodity list screen.
        return next(search, CommodityListActivity_.class);
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.mListView);
    }

    private static void tapRow(ListView list, int position) {
        // No row view or id is passed; the item click listener gets only the position.
        list.performItemClick(null, position, 0);
    }

    /** J13: the mall shows headlines, the type pager, the flagship grid and the first page of goods. */
    @Test
    public void j13_browseTheMall() {
        View mall = mall(start(MainActivity_.class, null));
        List<String> shown = texts(mall);
        // containsAll ignores order and extra texts; it checks only that each string is present.
        assertTrue(shown.containsAll(Arrays.asList("智能手机 X1 新品首发", "蜀香火锅会员日", "数码", "美妆", "数码旗舰馆", "￥1999.00", "邮费：包邮", "销量：320件")));
        // Ten rows make up the first page.
        assertEquals(10, names(mall.findViewById(R.id.mListView)).size());

        // a pull down reloads the header: the type pager shows the backend's new types
        synchronized (server.store) {
            // Changed after the first load, so only a reload can bring the new name onto the
            // screen.
            server.store.goodsTypes.get(0).addProperty("name", "运动");
        }
        ((PtrFrameLayout) mall.findViewById(R.id.mRefreshView)).autoRefresh();
        // autoRefresh plays the pull-down. Waiting for the new name proves the header was fetched
        // again rather than kept.
        waitFor("reloaded types", () -> texts(mall).contains("运动"));
    }

    /** J14: search by keyword from the mall, a type cell, and 更多 → a type from the chooser. */
    @Test
    public void j14_searchAndFilterCommodities() {
        FragmentActivity main = start(MainActivity_.class, null);
        View mall = mall(main);
        // The mall's search box opens the search screen from the main activity.
        mall.findViewById(R.id.searchContainer).performClick();
        Activity found = search(next(main, SearchActivity_.class), "限时特惠");
        // Waiting for the exact count first keeps the order assertion from running on a
        // half-filled list.
        waitFor("search results", () -> names(list(found)).size() == 2);
        assertEquals(Arrays.asList("限时特惠保温杯", "限时特惠口红"), names(list(found)));

        ((GridView) mall.findViewById(R.id.mTypeGridView)).performItemClick(null, 2, 0);   // 食品
        Activity byType = next(main, CommodityListActivity_.class);
        waitFor("goods of the type", () -> names(list(byType)).size() == 3);
        assertEquals(Arrays.asList("火锅底料礼盒", "麻辣牛肉干", "四川腊肠"), names(list(byType)));

        // "更多" is found by exact text, and the click goes to its nearest clickable ancestor.
        clickText(decor(byType), "更多");
        Activity chooser = next(byType, CommoditySearchActivity_.class);
        // The chooser loads its types from the backend, so the position 4 click is only made once
        // they are shown.
        waitFor("types", () -> shows(chooser, "美妆"));
        ((GridView) chooser.findViewById(R.id.mGridView)).performItemClick(null, 4, 0);   // 美妆
        Activity beauty = next(chooser, CommodityListActivity_.class);
        waitFor("beauty goods", () -> names(list(beauty)).size() == 2);
        assertEquals(Arrays.asList("限时特惠口红", "护手霜套装"), names(list(beauty)));
    }

    /** J15: the discount banner lists discounted goods only; 更多 → a type narrows them. */
    @Test
    public void j15_timeLimitedDiscounts() {
        FragmentActivity main = start(MainActivity_.class, null);
        // The discount banner starts TimeLimitDiscountActivity_, not the generic commodity list.
        mall(main).findViewById(R.id.mTimeLimitDiscountImageView).performClick();
        Activity discounts = next(main, TimeLimitDiscountActivity_.class);
        waitFor("discounted goods", () -> names(list(discounts)).size() == 2);
        assertEquals(Arrays.asList("限时特惠保温杯", "限时特惠口红"), names(list(discounts)));

        clickText(decor(discounts), "更多");
        Activity chooser = next(discounts, CommoditySearchActivity_.class);
        waitFor("types", () -> shows(chooser, "美妆"));
        ((GridView) chooser.findViewById(R.id.mGridView)).performItemClick(null, 4, 0);   // 美妆
        // Here the chooser leads back to a discount screen, not to the plain commodity list as in
        // j14.
        Activity beauty = next(chooser, TimeLimitDiscountActivity_.class);
        waitFor("discounted beauty goods", () -> names(list(beauty)).size() == 1);
        assertEquals("限时特惠口红", names(list(beauty)).get(0));
    }

    /** J16: 更多 on the flagship grid → the stores → one pavilion's goods. */
    @Test
    public void j16_flagshipStores() {
        FragmentActivity main = start(MainActivity_.class, null);
        mall(main).findViewById(R.id.mBrandFlagshipStoreMoreButton).performClick();
        Activity stores = next(main, BrandFlagshipStoreActivity_.class);
        // Waits until the store grid is filled, so the position 1 click hits a loaded cell.
        waitFor("stores", () -> shows(stores, "潮流服饰馆"));
        ((GridView) stores.findViewById(R.id.mGridView)).performItemClick(null, 1, 0);   // 川味美食馆
        Activity pavilion = next(stores, CommodityListActivity_.class);
        waitFor("pavilion goods", () -> names(list(pavilion)).size() == 3);
        // The list screen shows the pavilion's name as well as its goods.
        assertTrue(shows(pavilion, "川味美食馆"));
        assertEquals(Arrays.asList("火锅底料礼盒", "麻辣牛肉干", "四川腊肠"), names(list(pavilion)));
    }

    /** J17: the headline box → the headlines; each jumpWay opens its screen, 3 a web page; protocol pages open in WebDescription. */
    @Test
    public void j17_headlinesAndWebPages() {
        FragmentActivity main = start(MainActivity_.class, null);
        mall(main).findViewById(R.id.mTKHeadlineButton).performClick();
        Activity headlines = next(main, TKHeadlineActivity_.class);
        waitFor("headlines", () -> shows(headlines, "限时抢购开始了"));
        // Headline row i must open targets[i]; row 2 is the one whose link opens a web page.
        Class<?>[] targets = {CommodityDetailsActivity_.class, MerchantDetailsActivity_.class, BrowserActivity_.class,
                LotteryActivity_.class, TimeLimitDiscountActivity_.class};
        for (int i = 0; i < targets.length; i++) {
            tapRow(list(headlines), i);
            // peek leaves the intent queued. Both peek and get take the most recent start, so
            // reading right after each tap checks that row's screen.
            Intent intent = shadowOf(headlines).peekNextStartedActivity();
            assertEquals(targets[i].getName(), intent.getComponent().getClassName());
            // Every intent except the browser's is removed, so after the loop the browser intent
            // is the only one left for next() to build.
            if (i != 2) shadowOf(headlines).getNextStartedActivity();
        }
        Activity browser = next(headlines, BrowserActivity_.class);
        // The browser shows the headline's title as well as loading its page.
        assertTrue(shows(browser, "提现规则说明"));
        assertEquals("http://www.shop.example/html5/forapp/getMoney-notice.html",
                shadowOf((WebView) browser.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // A second path to a web page: the protocol link on registration step 2 opens
        // WebDescriptionActivity_.
        Activity step2 = start(RegistrationStep2Activity_.class, null);
        clickText(decor(step2), "《用户服务协议》");
        Activity protocol = next(step2, WebDescriptionActivity_.class);
        assertEquals("http://www.app-portal.example/html5/forapp/xy_user.html",
                shadowOf((WebView) protocol.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    /** J18: a goods row → its details; images, reviews and the shop open from there. */
    @Test
    public void j18_viewACommodityAndItsReviews() {
        FragmentActivity main = start(MainActivity_.class, null);
        // Row 1 holds the goods whose details texts are checked below.
        tapRow(mall(main).findViewById(R.id.mListView), 1);
        Activity details = next(main, CommodityDetailsActivity_.class);
        // The stock line is awaited as the sign that the details answer has arrived, before the
        // other texts are checked.
        waitFor("details", () -> shows(details, "库存：有货"));
        for (String t : new String[]{"智能手机 X1", "￥1999.00元", "快递：包邮", "累积评价（2）", "销量：320件"}) assertTrue(t, shows(details, t));
        // The flash-sale time row stays hidden for this goods; detailsFollowSaleAndStock covers
        // goods on flash sale.
        assertEquals(View.GONE, details.findViewById(R.id.mRushToPurchaseTimeContainer).getVisibility());

        // The banner's first ViewPager, found depth-first. Tapping its first page opens the image
        // viewer.
        ViewGroup pager = firstPager(details.findViewById(R.id.mBannerView));
        pager.getChildAt(0).performClick();
        Intent images = shadowOf(details).getNextStartedActivity();
        assertEquals(ImagesActivity_.class.getName(), images.getComponent().getClassName());

        details.findViewById(R.id.mReviewEntranceContainerView).performClick();
        Activity reviews = next(details, CommodityReviewsActivity_.class);
        waitFor("reviews", () -> shows(reviews, "物流很快，包装完好。"));
        assertTrue(shows(reviews, "手机很流畅，拍照清晰。"));

        // Exact-text click on the shop entry, which goes to its nearest clickable ancestor.
        clickText(decor(details), "进入店铺");
        Intent shop = shadowOf(details).getNextStartedActivity();
        assertEquals(MerchantDetailsActivity_.class.getName(), shop.getComponent().getClassName());
    }

    /**
     * Depth-first search that returns the first ViewPager met, or null when there is none.
     */
    private static ViewGroup firstPager(View view) {
        if (view instanceof android.support.v4.view.ViewPager) return (ViewGroup) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewGroup found = firstPager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Rules: the mall pages 10 at a time and stops at the last page; sort order is honoured; empty lists say so. */
    @Test
    public void listsPageSortAndEmpty() {
        View mall = mall(start(MainActivity_.class, null));
        ListView rows = mall.findViewById(R.id.mListView);
        for (int i = 0; i < 2; i++) {   // page 2 holds the last 2 goods; page 3 is empty and keeps them
            // The first pass adds page 2, giving 10 + 2 = 12 names. The second pass asks for page
            // 3, which is empty and must leave those 12.
            pullUp(mall.findViewById(R.id.mRefreshView), rows);
            // translationY back at 0 means the load-more has finished. Requiring 12 names as well
            // makes the second pass fail if the empty page cleared or duplicated rows.
            waitFor("next page", () -> rows.getTranslationY() == 0 && names(rows).size() == 12);
        }
        // The condition bar stays hidden on the mall list.
        assertEquals(View.GONE, mall.findViewById(R.id.mConditionLayout).getVisibility());

        // Without an intent, the list screen shows all 12 goods.
        Activity all = start(CommodityListActivity_.class, null);
        waitFor("goods", () -> names(list(all)).size() == 12);
        // The price button toggles: the first click sorts by price descending and the second
        // ascending, checked with the negated and the plain key.
        click(all, R.id.mSortByPriceButton);
        waitFor("price down", () -> ordered(list(all), c -> -c.price));
        click(all, R.id.mSortByPriceButton);
        waitFor("price up", () -> ordered(list(all), c -> c.price));
        // The sales sort is checked only in descending order.
        click(all, R.id.mSortBySalesButton);
        waitFor("sales down", () -> ordered(list(all), c -> -c.salenum));

        // A keyword that matches nothing shows the empty-search notice instead of rows.
        Activity none = search(start(SearchActivity_.class, null), "不存在的商品");
        waitFor("empty search", () -> shows(none, "没有搜索到相关商品~"));

        // The reviews screen for G5 must show the no-review notice.
        Activity reviews = start(CommodityReviewsActivity_.class,
                CommodityReviewsActivity_.intent(RuntimeEnvironment.getApplication()).id("G5").get());
        waitFor("no reviews", () -> shows(reviews, "该商品暂无评论"));
    }

    /** Rules: the details follow the flash-sale window and the stock; buying waits for the sale and needs stock. */
    @Test
    public void detailsFollowSaleAndStock() {
        // now is read before any screen loads. Adding 7,200,000 ms puts G8's sale start two hours
        // ahead.
        long now = System.currentTimeMillis();
        synchronized (server.store) {
            for (com.google.gson.JsonObject g : server.store.goods) {
                String id = g.get("id").getAsString();
                if (id.equals("G8")) g.addProperty("startTime", now + 7200_000L);
                // Every price entry of G6 gets stock 0, so none of its prices is in stock.
                if (id.equals("G6")) g.getAsJsonArray("prices").forEach(p -> p.getAsJsonObject().addProperty("stock", 0));
            }
        }
        // G7 keeps the store's data unchanged; its running-sale texts come from the backend.
        CommodityDetailsActivity_ running = details("G7");
        waitFor("running sale", () -> shows(running, "限时抢购中"));
        assertTrue(shows(running, "还剩1天23时"));
        assertTrue(shows(running, "￥129.00元"));

        CommodityDetailsActivity_ coming = details("G8");
        waitFor("sale not started", () -> shows(coming, "限时抢购还未开始"));
        // Buying before the sale starts is refused with a toast.
        click(coming, R.id.mBuyButton);
        assertEquals("该限时抢购还未开始，看看其他限时折扣商品吧~", lastToast());

        CommodityDetailsActivity_ soldOut = details("G6");
        waitFor("no stock", () -> shows(soldOut, "库存：无货"));
        click(soldOut, R.id.mBuyButton);
        assertEquals("该商品暂时无货,看看其他商品吧~", lastToast());
        // The sold-out details started no other screen.
        assertEquals(null, shadowOf(soldOut).getNextStartedActivity());
    }

    /** Rule: a headline link flagged as needing login asks a logged-out user to log in, and gets the token once logged in. */
    @Test
    public void headlineNeedingLoginAsksToLogIn() {
        synchronized (server.store) {
            // Row 2's link gets the flag parameter with the value 1.
            server.store.headlines.get(2).addProperty("jumpValue", "http://www.shop.example/vip.html?E50BA6517F660E7CA4A40EFD4508217E=1");
        }
        Activity headlines = start(TKHeadlineActivity_.class, null);
        waitFor("headlines", () -> shows(headlines, "提现规则说明"));
        tapRow(list(headlines), 2);
        // The latest AlertDialog is the login prompt; its positive button leads to the login
        // screen.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要登录才能继续浏览，是否去登录?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the button's posted work run before the started intent is read.
        idle(10);
        assertEquals(LoginActivity_.class.getName(), shadowOf(headlines).getNextStartedActivity().getComponent().getClassName());

        // Signs in while the same headlines screen stays open; its row 2 is tapped again below.
        signIn("13800138000");
        tapRow(list(headlines), 2);
        Activity page = next(headlines, BrowserActivity_.class);
        // Once the user is logged in, the link opens with "&token=" and the saved user's token
        // appended.
        assertEquals("http://www.shop.example/vip.html?E50BA6517F660E7CA4A40EFD4508217E=1&token=" + User.load().token,
                shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());

        String open = "http://www.shop.example/vip.html?E50BA6517F660E7CA4A40EFD4508217E=";   // the flag without a value
        synchronized (server.store) {
            // Same row with the flag present but empty. The link must open unchanged, with no
            // token added.
            server.store.headlines.get(2).addProperty("jumpValue", open);
        }
        Activity again = start(TKHeadlineActivity_.class, null);
        waitFor("headlines", () -> shows(again, "提现规则说明"));
        tapRow(list(again), 2);
        assertEquals(open, shadowOf((WebView) next(again, BrowserActivity_.class).findViewById(R.id.mWebView)).getLastLoadedUrl());
    }

    private static CommodityDetailsActivity_ details(String id) {
        // Only the id is filled in; the texts the tests wait for are not in this object.
        Commodity c = new Commodity();
        c.id = id;
        // The Commodity goes in as the data extra of the details intent.
        return start(CommodityDetailsActivity_.class, CommodityDetailsActivity_.intent(RuntimeEnvironment.getApplication()).data(c).get());
    }

    private static boolean ordered(ListView list, java.util.function.ToDoubleFunction<Commodity> key) {
        List<Commodity> items = items(list);
        // Returns false at the first pair whose key falls, e.g. keys 3 then 1; equal keys pass.
        for (int i = 1; i < items.size(); i++) if (key.applyAsDouble(items.get(i - 1)) > key.applyAsDouble(items.get(i))) return false;
        // An empty or partly loaded list is trivially ordered, so exactly 12 items are also
        // required.
        return items.size() == 12;
    }
}
