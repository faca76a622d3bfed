/*
 * Runs game calls through GameTestBase and checks what reaches Adjust and which lifecycle steps
 * the SDK logs. The Adjust setting is a four-element array of flags, app token, environment and
 * the ';'-separated event tokens; "11" starts Adjust and sends events, "10" only starts the
 * session.
 */
package valtalin.game.hos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.meldenia.android.sdk.UzonePreferences;
import com.meldenia.android.sdk.internal.Config;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends GameTestBase {

    /**
     * Pieces 0 and 6 are empty, so index 0 goes unused and MELDENIA_First_Battlefield, ordinal 5,
     * has no token; with 11 pieces, ordinals 10 and 11 have none either.
     */
    static final String TOKENS = ";tokA01;tokB02;tokC03;tokD04;tokE05;;tokG07;tokH08;tokI09;tokJ10";

    void adjustSettings(String flags) throws Exception {
        grantPermissions();
        UzonePreferences.single(activity).put(Config.ADJUST, new JSONArray(Arrays.asList(flags, "abcdefghijkl", "sandbox", TOKENS)));
    }

    @Test
    public void gameEventsReachAdjustWithTheirTokensAndTheUid() throws Exception {
        adjustSettings("11");
        call("onGameEvent", "CDN_START");
        call("onGameEvent", "CREATE_ROLE");
        call("setExtra", "{\"uid\":\"1001\",\"sid\":\"3\",\"env\":\"prod\"}");
        call("onGameEvent", "START_TUTORIAL");
        call("onGameEvent", "NO_SUCH_EVENT");
        call("onGameEvent", "FIRST_BATTLEFIELD"); // its token is empty
        call("sendStageComplete", "999");
        call("sendStageComplete", "208");
        call("sendLevelUp", "14");
        call("sendLevelUp", "14#21");
        // In call order, traced as ordinal + 1: CDN start tokB02, character creation tokA01,
        // tutorial start tokD04, stage 2-8 tokG07, levels 15 and 20 tokI09 and tokJ10; only events
        // after setExtra carry its uid 1001, and the unknown name, the empty token and stage 999
        // send nothing.
        assertEquals(Arrays.asList("tokB02", "tokA01", "tokD04 {\"uid\":\"1001\"}",
                "tokG07 {\"uid\":\"1001\"}", "tokI09 {\"uid\":\"1001\"}", "tokJ10 {\"uid\":\"1001\"}"), adjustEvents(6));
    }

    @Test
    public void eventsOffSendsNone() throws Exception {
        adjustSettings("10");
        call("onGameEvent", "CDN_START");
        call("onGameEvent", "CREATE_ROLE");
        // Adjust still opens its session, so the events flag, not a failed start, keeps the events
        // out.
        assertEquals(1, awaitAdjust("Subsession start", 1));
        assertEquals(0, adjustEvents(1).size());
    }

    @Test
    public void lifecycleStepsReachTheSdkOnceItStarted() throws Exception {
        adjustSettings("11");
        call("onGameEvent", "CDN_START");
        // Pause and resume reach Adjust as one subsession end and a second start; stop and start
        // are only logged.
        controller.pause().stop().start().resume();
        Intent pick = new Intent(Intent.ACTION_PICK);
        activity.startActivityForResult(pick, 7);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        activity.onBackPressed();
        controller.destroy();

        // onPause and onResume are absent because AnalyticsManager passes them to Adjust without
        // logging.
        assertEquals(Arrays.asList("onStop", "onStart", "onDestroy"), logged("AnalyticsManager"));
        assertEquals(Arrays.asList("onActivityResult 7", "onConfigurationChanged", "onBackPressed", "onDestroy"), logged("UzoneService"));
        assertEquals(2, awaitAdjust("Subsession start", 2));
        assertEquals(1, awaitAdjust("Subsession end", 1));
    }

    static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
