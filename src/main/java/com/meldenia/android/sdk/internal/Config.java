/*
 * Keys of the SDK settings, each holding a JSON array of values; renaming a constant changes the
 * key under which saved settings are found.
 */
package com.meldenia.android.sdk.internal;

/**
 * The setting names of UzonePreferences. put stores under name() and the getters read toString(),
 * so toString() is not overridden.
 */
public enum Config {
    MODE_DEBUG,
    APP_CDN_PATH,
    FACEBOOK,
    FACEBOOK_APP_ID,
    GOOGLE,
    GOOGLE_PLAY_IAB_KEY,
    ADJUST,
    ADJUST_EVENTTOKENS,
    FLURRY,
    FLURRY_API_KEY,
    APPSFLYER,
    APPSFLYER_DEV_KEY,
    CHARTBOOST,
    INMOBI,
    TAPJOY,
    ADCOLONY,
    ADCOLONY_APP_ID,
    ADCOLONY_ZONE_IDS
}
