/*
 * Carries out the game's SDK actions against the sign-in, billing and Facebook services and
 * reports each outcome to the Callback. The signed-in user is the state they share: doAuth sets
 * it, doDeauth clears it, and billing and server-code binding need it. setCallback must come
 * before any action that reports, since those call the callback with no null check. Sign-in uses
 * an id kept in the app's shared preferences, so a device keeps one guest account across launches
 * while each sign-in gets a fresh token.
 */
package com.meldenia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.BillType;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.User;

import java.util.UUID;

import standin.BillingServer;
import standin.FacebookServer;
import standin.SignInServer;

/**
 * The SDK's entry point: sign-in, billing, Facebook share and requests. Each action reports its
 * outcome through the Callback given to setCallback.
 */
public class UzoneService {

    private static final String TAG = "UzoneService";

    /** The game overrides each of these to hear the outcome of an action. */
    public abstract class Callback {
        public abstract void onInitFinished(Result result, Object message);

        public abstract void onAuthFinished(Result result, User user);

        public abstract void onBillingFinished(Result result, Billing billing);

        public abstract void onShareFinished(Result result, String detailInfo);

        public abstract void onRequestFinished(Result result, RequestType type, String requestId);
    }

    private final Activity activity;
    private Callback callback;
    /**
     * Null when nobody is signed in; doBilling then reports FAILURE and doBindingServerCode only
     * logs.
     */
    private User user;
    private AnalyticsManager analyticsManager;

    public UzoneService(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    /**
     * Built on the first call and reused after, so Adjust is set up once per service whatever
     * activity later calls pass.
     */
    public AnalyticsManager getAnalyticsManager(Activity activity) {
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager(activity);
        }
        return analyticsManager;
    }

    /** Keeps the callback and reports that the SDK has started. */
    public void setCallback(Activity activity, Callback callback) {
        this.callback = callback;
        // Reported synchronously, so the game hears onInitFinished while setCallback is still
        // running.
        callback.onInitFinished(new Result(Result.SUCCESS, "init"), null);
    }

    /** Signs in; AuthCenter signs the device in as its guest account, with none of the first four. */
    public void doAuth(String account, String password, String accessToken, Bundle extras, AuthType type) {
        // signIn[0] becomes the user's ppid and signIn[1] the session token, the value doDeauth
        // and doBindingServerCode later pass back.
        String[] signIn = SignInServer.signInGuest(deviceId());
        user = new User(signIn[0], signIn[1]);
        callback.onAuthFinished(new Result(Result.SUCCESS, "signed in"), user);
    }

    public void doDeauth() {
        if (user == null) return;
        // After the server sign-out the old token no longer binds server codes; the local user is
        // cleared too, so doBilling fails until the next doAuth.
        SignInServer.signOut(user.getToken());
        user = null;
    }

    public void doBindingServerCode(String serverCode) {
        if (user == null) {
            PassportLog.debug(TAG, "doBindingServerCode: nobody signed in");
            return;
        }
        SignInServer.bindServerCode(user.getToken(), serverCode);
    }

    public void doBilling(String serverId, String roleId, String productId, String ext, String limit, BillType type) {
        if (user == null) {
            callback.onBillingFinished(new Result(Result.FAILURE, "not signed in"), null);
            return;
        }
        // The order carries the channel's constant name and the ppid, e.g. "GoogleIAB <uid> 3 r7
        // gem_60 x 1", and the service's answer becomes the status.
        Billing billing = new Billing(BillingServer.order(type.name(), user.getPpid(), serverId, roleId, productId, ext, limit));
        // Only the exact string "paid" counts; any other status, null included, is reported as
        // FAILURE with that status as the message.
        boolean paid = "paid".equals(billing.getStatus());
        callback.onBillingFinished(new Result(paid ? Result.SUCCESS : Result.FAILURE, billing.getStatus()), billing);
    }

    public void doShare(Bundle bundle) {
        try {
            // The post id is both the result message and detailInfo; an IllegalArgumentException
            // from the service becomes FAILURE, and other exceptions propagate to the caller.
            String postId = FacebookServer.post(bundle.getString("link"));
            callback.onShareFinished(new Result(Result.SUCCESS, postId), postId);
        } catch (IllegalArgumentException e) {
            callback.onShareFinished(new Result(Result.FAILURE, e.getMessage()), null);
        }
    }

    public void doRequest(RequestType type, Bundle bundle) {
        try {
            // The type is echoed in both outcomes; on IllegalArgumentException the request id
            // passed back is null.
            String requestId = FacebookServer.sendGameRequest(bundle.getString("message"));
            callback.onRequestFinished(new Result(Result.SUCCESS, requestId), type, requestId);
        } catch (IllegalArgumentException e) {
            callback.onRequestFinished(new Result(Result.FAILURE, e.getMessage()), type, null);
        }
    }

    // The service shows no screen of its own, so the lifecycle steps only reach it.
    public void onDestroy() {
        PassportLog.debug(TAG, "onDestroy");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PassportLog.debug(TAG, "onActivityResult " + requestCode);
    }

    public void onBackPressed() {
        PassportLog.debug(TAG, "onBackPressed");
    }

    public void onConfigurationChanged(Configuration configuration) {
        PassportLog.debug(TAG, "onConfigurationChanged");
    }

    /** This install's id, made once: the same device signs in to the same guest account. */
    private String deviceId() {
        // The private "meldenia" preferences last until the app's data is cleared, so the id
        // survives restarts.
        SharedPreferences preferences = activity.getSharedPreferences("meldenia", Context.MODE_PRIVATE);
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes in the background but updates the in-memory preferences at once, so a
            // second call in the same process reads the same id.
            preferences.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
