/*
 * Checks, against Robolectric's application, how UzonePreferences reads flag strings and when it
 * writes the settings file. Each flag is one character of the first array element, '1' meaning on:
 * "101" turns Facebook login and share on and app events off, and the second element is the app
 * id. Settings never put fall back to defaults, such as Google login on and the sandbox Adjust
 * environment.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.*;

import android.content.Context;

import com.meldenia.android.sdk.internal.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UzonePreferencesTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh instance per test, built directly with the application context.
     */
    final UzonePreferences preferences = new UzonePreferences(context);

    @Test
    public void flagStringsTurnFeaturesOnAndMissingOnesFallBack() throws Exception {
        preferences.put(Config.FACEBOOK, new JSONArray("[\"101\",\"id\"]"));
        assertTrue(preferences.isFacebookLoginEnabled());
        assertFalse(preferences.isFacebookAppEventEnabled());
        assertTrue(preferences.isFacebookShareEnabled());
        assertEquals("id", preferences.getFacebookAppId());

        assertTrue(preferences.isGoogleLoginEnabled());
        assertFalse(preferences.isGooglePlayGameEnabled());
        assertEquals("YourAppToken", preferences.getAdjustAppToken());
        assertEquals("sandbox", preferences.getAdjustEnvironment());
    }

    @Test
    public void changingAFlagCommitsTheWholeSettingsToANewInstall() throws Exception {
        File config = new File(context.getFilesDir(), "meldenia/config");
        // The folder does not exist yet, so whatever writes the settings must create it.
        assertFalse(config.getParentFile().exists());
        preferences.put(Config.FACEBOOK, new JSONArray("[\"101\"]"));
        preferences.put(Config.GOOGLE, new JSONArray("[\"110\"]"));
        // Only the third flag changes, "110" becoming "111", and the written file holds both
        // settings with FACEBOOK untouched.
        preferences.setGooglePlayGameEnabled(true);
        assertTrue(preferences.isGooglePlayGameEnabled());

        JSONObject written = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        assertEquals("{\"FACEBOOK\":[\"101\"],\"GOOGLE\":[\"111\"]}", written.toString());
    }
}
