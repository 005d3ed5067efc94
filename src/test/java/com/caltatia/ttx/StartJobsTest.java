package com.caltatia.ttx;

import android.app.Activity;
import android.widget.GridView;

import com.caltatia.ttx.activities.Activity2DetailsActivity_;
import com.caltatia.ttx.activities.LoadActivity_;
import com.caltatia.ttx.activities.MainActivity_;
import com.caltatia.ttx.pref.GeneralPref_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class StartJobsTest extends JobTestBase {
    /** J1: the splash leads to the home tab, filled from the backend. */
    @Test
    public void j01_startTheApp() {
        Activity splash = start(LoadActivity_.class, null);
        idle(1600);
        Activity main = next(splash, MainActivity_.class);
        waitFor("hot merchants", () -> shows(main, "蜀香火锅"));
        assertTrue(shows(main, "休闲娱乐"));
        waitFor("custom-made tiles", () -> shows(main, "私人定制婚宴"));
        assertTrue(texts(decor(main)).contains("私人定制"));   // the heading
        GridView tiles = main.findViewById(R.id.mPrivateCustomMadeGridView);
        tiles.performItemClick(tiles.getChildAt(1), 1, tiles.getItemIdAtPosition(1));
        assertTrue(shows(next(main, Activity2DetailsActivity_.class), "企业团建"));
    }

    /** A city without merchants: the merchants' empty note (after a pull up, which reloads the list alone), and the custom-made tiles still. */
    @Test
    public void homeOfACityWithoutMerchants() {
        new GeneralPref_(RuntimeEnvironment.getApplication()).selectedCity().put("拉萨市");
        Activity main = start(MainActivity_.class, null);
        waitFor("custom-made tiles", () -> shows(main, "私人定制婚宴"));
        idle(500);
        pullUp(main.findViewById(R.id.mRefreshView), main.findViewById(R.id.mListView));
        waitFor("empty note", () -> shows(main, "该城市还没有精品商家哟~"));
        assertTrue(shows(main, "私人定制婚宴"));
    }

    /** No merchant types at the backend: the home shows the rest. */
    @Test
    public void homeWithoutMerchantTypes() {
        synchronized (server.store) {
            server.store.trades.clear();
        }
        Activity main = start(MainActivity_.class, null);
        waitFor("empty types", () -> ((android.support.v4.view.ViewPager) main.findViewById(R.id.mMchTypesContainer)).getAdapter() != null);
        waitFor("hot merchants", () -> shows(main, "蜀香火锅"));
    }

    /** Leaving the app (back, 确定) before the backend has answered: the late answers find the screen closed. */
    @Test
    public void leavingBeforeTheHomeHasLoaded() {
        leaveBeforeAnswers(MainActivity_.class, null, 3000);
    }
}
