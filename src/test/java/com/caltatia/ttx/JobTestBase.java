/*
 * Base for the journey tests. Before each test it starts a fresh backend Server and sets the JVM's
 * http.proxyHost and http.proxyPort so that HTTP requests go to it. After each test it stops that
 * server and clears the static User.instance. The helpers build activities with Robolectric,
 * follow the intents they start, type, click and read visible texts. Answers from worker threads
 * are awaited by repeatedly idling the main looper in waitFor; assertions made before it returns
 * see the screen as it was before the backend answered.
 */
package com.caltatia.ttx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.caltatia.ttx.models.User;
import com.caltatia.ttx.net.BasicResult;
import com.caltatia.ttx.net.apis.user.LoginApi;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.response.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement once, points the app's HTTP at it, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class JobTestBase {
    /**
     * A new server for each test. The tests here change server.store only while holding its
     * monitor.
     */
    protected Server server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 is passed in, and the port actually used is read back through server.port() for
        // the proxy setting below.
        server = Server.start(0);
        // These are JVM-wide system properties, so every later request in the test goes through
        // this proxy until offline() overwrites the port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopBackend() {
        server.stop();
        // Clearing this static keeps a user set during one test, for example by signIn, from
        // carrying into the next test.
        User.instance = null;
    }

    /** Runs the main looper until the condition holds (answers arrive from worker threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock deadline of 15 seconds. The check runs before each idle, so a condition that
        // never holds fails with the given name instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling runs tasks that worker threads posted to the main looper. The real sleep
            // gives those threads time to finish, because idling does not advance them.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One final idle runs whatever was queued behind the work that made the condition true. It
        // also runs when the condition already held on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A null intent builds the screen with no intent, so it sees no extras. setup() takes it
        // through create, start and resume and makes it visible.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, built and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a second call sees an earlier
        // start, not this one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        // The class name must match exactly. An intent for LoginActivity_ fails a call expecting
        // BrowserActivity_, and both names appear in the message.
        assertTrue("started " + intent.getComponent() + ", expected " + type.getName(),
                intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    public static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        // Null when no toast has been shown.
        return text == null ? null : text.toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view != null);
        // The idle runs what the click posted, but answers that come later from the backend still
        // need waitFor.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible and gone views are skipped together with their whole subtree, so hidden texts
        // never count as shown.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first order, parent before children, children in index order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Clicks the shown text (or the nearest clickable view around it) under root, as a user taps it. */
    public static void clickText(View root, String text) {
        View view = findText(root, root, text);
        assertTrue("no clickable text " + text, view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View root, View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly, unlike shows(), which accepts a substring.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            // Walks from the text view up through its parents and stops after checking root
            // itself. The first view with a click listener wins, so a plain label inside a
            // clickable row clicks the row.
            for (View v = view; v != null; v = v == root ? null : (View) v.getParent()) {
                if (v.hasOnClickListeners()) return v;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(root, ((ViewGroup) view).getChildAt(i), text);
                // When the text matched but nothing up to root was clickable, the search moves on
                // and may find a later, clickable copy of the same text.
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Saves the User the way LoginActivity does after LoginApi (seed password test123). */
    public static void signIn(String phone) {
        AtomicBoolean done = new AtomicBoolean();
        // A failed login never sets done, so waitFor fails after its 15 seconds.
        new LoginApi(phone, "test123", "").buildAndExecJsonRequest(new HttpListener<BasicResult<User>>() {
            @Override
            public void onSuccess(BasicResult<User> result, Response<BasicResult<User>> response) {
                // The phone is set before save(), so the stored User carries it.
                result.data.setPhone(phone);
                result.data.save();
                done.set(true);
            }
        });
        waitFor("login", done::get);
    }

    public static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The window of the dialog shown last; fails when none is showing. */
    public static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog must have been shown and must still be showing; a dismissed last dialog fails.
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    public static boolean shows(Activity activity, String text) {
        // Substring match over all visible texts, so a short label also matches a longer text that
        // contains it.
        return texts(decor(activity)).stream().anyMatch(t -> t.contains(text));
    }

    /** Opens a screen and leaves it before the backend answers, then lets the late answers arrive for that long. */
    protected void leaveBeforeAnswers(Class<? extends Activity> type, Intent intent, long millis) {
        // The store's monitor is held through the whole create-to-destroy run. Any backend code
        // that synchronizes on the same store waits, so its answers can only arrive after the
        // screen is gone.
        synchronized (server.store) {
            (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent)).setup().pause().stop().destroy();
        }
        long until = System.currentTimeMillis() + millis;
        // Waits in real time while idling the looper, so callbacks for the destroyed screen run
        // during the given millis.
        waitFor("the late answers", () -> System.currentTimeMillis() > until);
    }

    /** Points the app's HTTP at a closed port: every request fails as it does without a network. */
    public static void offline() {
        // Binding port 0 gets a free local port. Try-with-resources closes it right away, so
        // connections to it are refused while the host stays 127.0.0.1.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pulls the frame up from the bottom of the list, as a user asks for the next page. */
    public static void pullUp(View frame, ListView list) {
        // Selecting the last row puts the list at its bottom, where an upward drag asks for the
        // next page. The idle(100) lets that layout settle.
        list.setSelection(list.getCount() - 1);
        idle(100);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the frame's horizontal centre, 10 px above its bottom edge.
        int x = frame.getWidth() / 2, y = frame.getHeight() - 10;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sixteen moves, 50 px and 50 ms apart, carry the finger 800 px up. The up event follows
        // at 900 ms at the last position.
        for (int dy = 50; dy <= 800; dy += 50) frame.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y - 800, 0));
        // A negative translationY shows the list was pushed up, meaning the next page has started
        // loading. Callers then wait for it to return to 0.
        assertTrue("load-more began", list.getTranslationY() < 0);
    }
}
