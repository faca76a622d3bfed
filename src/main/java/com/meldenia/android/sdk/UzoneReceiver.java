/*
 * Forwards Play Store install-referrer broadcasts first to Adjust's referrer receiver, then
 * through reflection to an InMobi tracker receiver class looked up by name when this class loads.
 * Broadcasts with other actions are only logged.
 */
package com.meldenia.android.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class UzoneReceiver extends BroadcastReceiver {
    static Class<?> imAdTrackerReceiverClass;
    private static final String TAG = "UzoneReceiver";

    static {
        // Looks the class up once per process. If it is absent the field stays null, and each
        // later forward fails with a NullPointerException that onIMAdTrackerReceive catches and
        // prints.
        try {
            imAdTrackerReceiverClass = Class.forName("com.inmobi.commons.analytics.androidsdk.IMAdTrackerReceiver");
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PassportLog.debug(TAG, "UzoneReceiver.onReceive context:" + context + ",intent:" + intent.getAction());

        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            AdjustReferrerReceiver adjustreferrer = new AdjustReferrerReceiver();
            adjustreferrer.onReceive(context,intent);
            onIMAdTrackerReceive(context,intent);
        }
    }

    private void onIMAdTrackerReceive(Context context, Intent intent) {
        try {
            // A new receiver is built for each broadcast, and setAccessible allows a non-public
            // no-argument constructor to be used.
            Constructor<?> constructor = imAdTrackerReceiverClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object receiver = constructor.newInstance();
            Method onReceiveMethod = imAdTrackerReceiverClass.getDeclaredMethod("onReceive", Context.class, Intent.class);
            onReceiveMethod.invoke(receiver, context, intent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
