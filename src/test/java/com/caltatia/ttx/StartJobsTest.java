package com.caltatia.ttx;

import android.app.Activity;

import com.caltatia.ttx.activities.LoadActivity_;
import com.caltatia.ttx.activities.MainActivity_;

import org.junit.Test;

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
    }
}
