/*
 * Starts Adjust's session from the saved settings and turns each game event into an Adjust event,
 * picking its token by the event's position. The constructor reads UzonePreferences once; only
 * when Adjust is enabled does it create and resume Adjust and set adjustStarted, which every later
 * call tests first. doTrack is the only path to Adjust.trackEvent, onPause and onResume pass the
 * foreground state on, and the other lifecycle steps only log.
 */
package com.meldenia.android.sdk;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.meldenia.android.sdk.android.StringUtils;
import com.meldenia.android.sdk.internal.AnalysisType;

/**
 * Sends the game's events to Adjust, set up from UzonePreferences. UzoneService creates it once,
 * while the game is in the foreground, so Adjust's session starts at once.
 */
public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    private UzonePreferences preferences;
    /**
     * Stays false when the settings could not be read or Adjust is off; preferences may then be
     * null, which is why doTrack tests this flag before touching preferences.
     */
    private boolean adjustStarted;

    public AnalyticsManager(Activity activity) {
        try {
            preferences = UzonePreferences.single(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (preferences.isAdjustEnabled()) {
            Adjust.onCreate(new AdjustConfig(activity.getApplicationContext(), preferences.getAdjustAppToken(), preferences.getAdjustEnvironment()));
            // Without this call no session would be counted until the activity's next onResume.
            Adjust.onResume();
            adjustStarted = true;
        }
    }

    public void doTrack(AnalysisType type) {
        doTrack(type, null);
    }

    /** Sends the event under its token, the uid with it as callback parameter when there is one. */
    public void doTrack(AnalysisType type, String uid) {
        if (!adjustStarted || !preferences.isAdjustEventsEnabled()) return;
        String[] tokens = preferences.getAdjustEventTokens();
        // Element 0 of the token list is never read: ordinal 0, MELDENIA_CreateCharacter, uses
        // tokens[1], and ordinal 1, MELDENIA_CDNStart, uses tokens[2].
        int index = type.ordinal() + 1;
        // A short list or an empty piece skips the event instead of sending it tokenless; with 11
        // pieces, MELDENIA_Player_level30 needs index 11 and is skipped.
        if (index >= tokens.length || StringUtils.isEmpty(tokens[index])) {
            PassportLog.debug(TAG, "no Adjust token for " + type);
            return;
        }
        AdjustEvent event = new AdjustEvent(tokens[index]);
        if (!StringUtils.isEmpty(uid)) {
            event.addCallbackParameter("uid", uid);
        }
        Adjust.trackEvent(event);
    }

    // Adjust needs only onResume and onPause; the other steps are just logged.
    public void onStart(Activity activity) {
        PassportLog.debug(TAG, "onStart");
    }

    public void onStop(Activity activity) {
        PassportLog.debug(TAG, "onStop");
    }

    public void onPause(Activity activity) {
        if (adjustStarted) Adjust.onPause();
    }

    public void onResume(Activity activity) {
        if (adjustStarted) Adjust.onResume();
    }

    public void onDestroy(Activity activity) {
        PassportLog.debug(TAG, "onDestroy");
    }
}
