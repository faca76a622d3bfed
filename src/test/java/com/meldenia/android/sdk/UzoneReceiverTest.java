/*
 * Checks that UzoneReceiver passes the referrer of an install-referrer broadcast to Adjust and
 * ignores other actions, reading back what Adjust saved in its own shared preferences.
 */
package com.meldenia.android.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UzoneReceiverTest {

    final Application app = RuntimeEnvironment.getApplication();

    /** What Adjust saved of install referrers for the launch, waiting up to two seconds for its thread. */
    String savedReferrers() throws InterruptedException {
        String saved = "";
        // Stops at the first non-empty value; after 40 waits of 50 ms it gives up and returns the
        // empty string.
        for (int i = 0; i < 40 && saved.isEmpty(); i++) {
            Thread.sleep(50);
            saved = app.getSharedPreferences("adjust_preferences", 0).getString("raw_referrers", "");
        }
        return saved;
    }

    @Test
    public void anInstallReferrerBroadcastReachesAdjust() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        // Runs the queued broadcast on the main looper so the receiver has been called before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(savedReferrers().contains("utm_source=friend"));
    }

    @Test
    public void anotherActionDoesNothing() throws Exception {
        // Called directly, so only the receiver's own action check keeps this referrer out; the
        // full wait must end empty.
        new UzoneReceiver().onReceive(app, new Intent("com.example.OTHER").putExtra("referrer", "utm_source=other"));
        assertEquals("", savedReferrers());
    }
}
