/*
 * Sets up each Robolectric test of the game. startGame clears the static state that
 * AndroidSDKManager, UzonePreferences, Proxy and Adjust keep between tests, builds a resumed
 * GameActivity, and stores it in Proxy under "activity". Tests drive AndroidSDKManager with call,
 * which uses Proxy's setters the way the C# side does. They read results back in two ways:
 * messages drains Proxy's queue, and adjustEvents and awaitAdjust poll Adjust's log lines as
 * captured by ShadowLog.
 */
package valtalin.game.hos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.AdjustTestOptions;
import com.adjust.sdk.LogLevel;
import com.meldenia.android.sdk.UzonePreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import valtalin.unity.csharpchannel.Proxy;

/**
 * Starts the game afresh for each test (the process-wide state of the last one cleared) and calls
 * AndroidSDKManager through Proxy, as the game's C# does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * These are granted only when a test calls grantPermissions; startGame grants INTERNET alone.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};

    ActivityController<GameActivity> controller;
    GameActivity activity;

    @Before
    public void startGame() throws Exception {
        // These fields are static, so without this reset one test's values would carry into the
        // next.
        AndroidSDKManager.inited = false;
        AndroidSDKManager.uzoneService = null;
        AndroidSDKManager.analyticsManager = null;
        AndroidSDKManager.cachedUid = "";
        // The singleton sits in a private static field named instance; setting it to null through
        // reflection drops the one an earlier test built.
        Field preferences = UzonePreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
        Proxy.hash.clear();
        Proxy.messageQueue.clear();
        AdjustTestOptions adjust = new AdjustTestOptions();
        adjust.teardown = true;
        adjust.context = RuntimeEnvironment.getApplication();
        adjust.baseUrl = "http://localhost:9";
        Adjust.setTestOptions(adjust);
        // adjustEvents and awaitAdjust work only from Adjust's log lines, so the level is set to
        // verbose and locked so the SDK's own setup cannot lower it.
        AdjustFactory.getLogger().setLogLevel(LogLevel.VERBOSE, false);
        AdjustFactory.getLogger().lockLogLevel();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setup() runs the activity through create, start and resume. The activity must then be
        // stored under "activity" so that Proxy calls made with byUIThread true have an activity
        // to run on.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        Proxy.put("activity", activity);
    }

    void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** A static call on AndroidSDKManager through Proxy, with one string argument or none. */
    static void call(String method, String... argument) {
        // Arguments pile up until callStatic runs, so each string is added after the class and
        // method are set. The empty key is used, as in ProxyTest's append call, where the result
        // is not read.
        Proxy.setClass("valtalin.game.hos.AndroidSDKManager");
        Proxy.setMethod(method);
        for (String a : argument) Proxy.addArgString(a);
        Proxy.callStatic("", false);
        // Work that the call posts to the main thread runs here, before the test checks its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes every message off Proxy's queue. */
    static List<String> messages() {
        List<String> taken = new ArrayList<>();
        // dequeueMessage puts the next message in dequeueMessageReturn, or null once the queue is
        // empty. With "a" and "b" queued, this returns [a, b] and leaves the queue empty.
        for (Proxy.dequeueMessage(); Proxy.dequeueMessageReturn != null; Proxy.dequeueMessage()) {
            taken.add(Proxy.dequeueMessageReturn);
        }
        return taken;
    }

    /**
     * The events in Adjust's queue, as "token" or "token {callback params}", once there are n of
     * them or ten seconds have passed: Adjust adds them on a thread of its own.
     */
    static List<String> adjustEvents(int n) throws InterruptedException {
        List<String> events = new ArrayList<>();
        // There are up to 200 rounds of 50 ms, so about ten seconds. Each round rebuilds the list
        // from the whole log, so no event is counted twice. If time runs out, fewer than n events
        // come back.
        for (int i = 0; i < 200 && events.size() < n; i++) {
            Thread.sleep(50);
            events.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
                Matcher token = Pattern.compile("event_token\\s+(\\S+)").matcher(item.msg);
                Matcher params = Pattern.compile("callback_params\\s+(\\S+)").matcher(item.msg);
                // Only request lines for the event path that carry a token count. A line with
                // event_token abc and no callback_params gives "abc".
                if (!item.msg.startsWith("Path:      /event") || !token.find()) continue;
                events.add(params.find() ? token.group(1) + " " + params.group(1) : token.group(1));
            }
        }
        return events;
    }

    /** How many of Adjust's log lines start with the text, once there are n or ten seconds have passed. */
    static long awaitAdjust(String text, int n) throws InterruptedException {
        long count = 0;
        // The count can come back above n, because the loop stops only once count reaches n. If
        // time runs out, it can also come back below n.
        for (int i = 0; i < 200 && count < n; i++) {
            Thread.sleep(50);
            count = ShadowLog.getLogsForTag("Adjust").stream().filter(item -> item.msg.startsWith(text)).count();
        }
        return count;
    }
}
