/*
 * Sends debug messages to Android's log under the caller's tag, where tests read them back by that
 * tag.
 */
package com.meldenia.android.sdk;

import android.util.Log;

public class PassportLog {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
