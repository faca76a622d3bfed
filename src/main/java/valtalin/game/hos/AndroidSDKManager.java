/*
 * Bridges the game side to an SDK service for login, billing, sharing, invites and analytics, and
 * sends the SDK's results back as JSON messages. Static entry points mostly hop onto the UI thread
 * of the stored activity, so onGameActivityCreate must run before any of them. Login and some
 * analytics events first go through PermissionManager and then sureInitSDK, which lazily builds
 * the service, its analytics manager and one shared callback. That callback turns each SDK result
 * into a message with "@name" and "status" keys and queues it through Proxy. Lifecycle forwarders
 * pass activity events on only once those objects exist, and cachedUid from setExtra feeds
 * tracking calls.
 */
package valtalin.game.hos;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.uzone.ttzx.R;
import com.meldenia.android.sdk.AnalyticsManager;
import com.meldenia.android.sdk.Result;
import com.meldenia.android.sdk.UzoneService;
import com.meldenia.android.sdk.internal.AnalysisType;
import com.meldenia.android.sdk.internal.AuthType;
import com.meldenia.android.sdk.internal.BillType;
import com.meldenia.android.sdk.internal.RequestType;
import com.meldenia.android.sdk.model.Billing;
import com.meldenia.android.sdk.model.User;

import valtalin.unity.csharpchannel.JSONObjectUtil;
import valtalin.unity.csharpchannel.Proxy;

import org.json.JSONObject;

import java.util.ArrayList;

public class AndroidSDKManager {

    static String TAG="A-SDKManager";
    static Bundle savedInstanceState;

    public static void onGameActivityCreate(Activity gameActivity, Bundle savedInstanceState) {
        // Every later method reaches the SDK and the UI thread through this stored activity, so
        // this call has to come first; a call made before it fails on a null activity.
        AndroidSDKManager.gameActivity = gameActivity;
    }

    public static void onGameLogicAwake(){
        Log.e(TAG, "onGameLogicAwake");
    }

    public static void onWillInitGame(){
        Log.e(TAG, "onWillInitGame");
    }

    static Activity gameActivity;

    /**
     * Permissions are checked first, then the SDK is initialised, and onComplete runs last; it
     * runs only through the Runnable that PermissionManager.surePermission is given.
     */
    public static void surePermmisionAndInitSDK(final Runnable onComplete){
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS,
        };
        PermissionManager.surePermission(gameActivity.getString(R.string.app_name)+" Necessary permissions are not allowed.", gameActivity, 0, permissions, new Runnable() {
            @Override
            public void run() {
                // The wrapper itself is never null, so sureInitSDK always queues or runs it; the
                // null check inside covers callers such as the CDN events that pass their own
                // Runnable, and any that pass null.
                sureInitSDK(new Runnable() {
                    @Override
                    public void run() {
                        if(onComplete != null) onComplete.run();
                    }
                });
            }
        });
    }

    /**
     * Set only in onInitFinished on success; no shown code sets it back to false.
     */
    static boolean inited;
    static AnalyticsManager analyticsManager;
    static UzoneService uzoneService;

    /**
     * Holds completions that arrived while an init was pending; onInitFinished runs them in the
     * order they were added.
     */
    static ArrayList<Runnable> waitingForInit = new ArrayList<>();

    /**
     * inited is set once onInitFinished reports success; until then each onComplete waits in
     * waitingForInit and runs only on a successful init. A failed init drops them, and the next
     * call builds the service again.
     */
    private static void sureInitSDK(final Runnable onComplete){
        if(inited){
            if (onComplete != null) onComplete.run();
            return;
        }
        if (onComplete != null) waitingForInit.add(onComplete);
        // A non-null service that is not yet inited means an init is already running, so this call
        // only queues. For example, loginSDK and a CDN_START event arriving before the first
        // result share one service, and both run after one success.
        if (uzoneService != null) return;
        uzoneService = new UzoneService(gameActivity, savedInstanceState);
        // Built together with the service, so analyticsManager is null until the first init
        // attempt; the lifecycle forwarders and the CDN tracking rely on this ordering.
        analyticsManager = uzoneService.getAnalyticsManager(gameActivity);
        // This one callback handles all SDK results and turns each into a JSON message for the
        // game.
        uzoneService.setCallback(gameActivity, uzoneService.new Callback(){
            public void onInitFinished(Result result, Object message){
                // remove(0) takes each Runnable off the list before running it, so a Runnable that
                // calls sureInitSDK again sees inited already true and runs at once instead of
                // being queued.
                if(result.isSuccess()){
                    inited = true;
                    while (!waitingForInit.isEmpty()) waitingForInit.remove(0).run();
                }else{
                    waitingForInit.clear();
                    // Clearing the service reference is what lets the next sureInitSDK call pass
                    // its null check and build a fresh instance.
                    uzoneService = null;
                }
            }

            public void onAuthFinished(Result result, User user){
                // Only a result that is neither cancelled nor failed counts as a login; cancel and
                // failure both become the same FAIL message, with no userInfo.
                if(!result.isCancell()&&!result.isFailure()){
                    JSONObject jo = new JSONObject();
                    JSONObjectUtil.put(jo, "@name", "loginSDK.result");
                    JSONObjectUtil.put(jo, "status", "SUCCESS");
                    JSONObject jo2 = new JSONObject();
                    // The user's ppid is sent to the game under the key "uid", and the token under
                    // "token", both nested in "userInfo".
                    JSONObjectUtil.put(jo2, "uid", user.getPpid());
                    JSONObjectUtil.put(jo2, "token", user.getToken());
                    JSONObjectUtil.put(jo, "userInfo", jo2);
                    enqueueJson(jo);
                }else{
                    JSONObject jo = new JSONObject();
                    JSONObjectUtil.put(jo, "@name", "loginSDK.result");
                    JSONObjectUtil.put(jo, "status", "FAIL");
                    enqueueJson(jo);
                }
            }

            public void onBillingFinished(Result result, Billing billing){
                Log.d("AndroidSDKManager", "pay returns : "+result.isSuccess());

                String status;
                // Cancel is checked before failure, so a result reporting both is sent as CANCEL;
                // the pay.result message carries only this status and none of the billing details.
                if(result.isCancell()){
                    status = "CANCEL";
                }else if(result.isFailure()){
                    status = "FAIL";
                }else{
                    status = "SUCCESS";
                }

                if(billing != null){
                    billing.getStatus();
                }
                JSONObject message = new JSONObject();
                JSONObjectUtil.put(message, "@name", "pay.result");
                JSONObjectUtil.put(message, "status", status);
                enqueueJson(message);
            }

            public void onShareFinished(Result result, String detailInfo) {
                // Uses the same cancel-then-failure order as billing, so the game sees exactly one
                // of CANCEL, FAIL or SUCCESS per share.
                if (result.isCancell()) {
                    Log.e(TAG, "onShareFinished: Fail:" + result.getMessage());

                    JSONObject message = new JSONObject();
                    JSONObjectUtil.put(message, "@name", "facebookShare.result");
                    JSONObjectUtil.put(message, "status", "CANCEL");
                    enqueueJson(message);
                }else if(result.isFailure()){
                    Log.e(TAG, "onShareFinished: Fail:"+result.getMessage());

                    JSONObject message = new JSONObject();
                    JSONObjectUtil.put(message, "@name", "facebookShare.result");
                    JSONObjectUtil.put(message, "status", "FAIL");
                    enqueueJson(message);
                }else{
                    JSONObject message = new JSONObject();
                    JSONObjectUtil.put(message, "@name", "facebookShare.result");
                    JSONObjectUtil.put(message, "status", "SUCCESS");
                    enqueueJson(message);
                }
            }

            // Only FACEBOOK_SEND_GAME_REQUESTS is handled.
            public void onRequestFinished(Result result, RequestType type, String requestId) {
                // Results for any other request type fall through the switch and send nothing to
                // the game.
                switch(type) {
                    case FACEBOOK_SEND_GAME_REQUESTS: {
                        if (result.isCancell()) {
                            Log.e(TAG, "onInviteFinished: Fail:" + result.getMessage());
                            JSONObject message = new JSONObject();
                            JSONObjectUtil.put(message, "@name", "facebookInvite.result");
                            JSONObjectUtil.put(message, "status", "CANCEL");
                            enqueueJson(message);
                        }else if(result.isFailure()){
                            Log.e(TAG, "onInviteFinished: Fail:" + result.getMessage());
                            JSONObject message = new JSONObject();
                            JSONObjectUtil.put(message, "@name", "facebookInvite.result");
                            JSONObjectUtil.put(message, "status", "FAIL");
                            enqueueJson(message);
                        } else {
                            JSONObject message = new JSONObject();
                            JSONObjectUtil.put(message, "@name", "facebookInvite.result");
                            JSONObjectUtil.put(message, "status", "SUCCESS");
                            enqueueJson(message);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Every message built in the callback passes through here, so the game receives each result as
     * a JSON string.
     */
    private static void enqueueJson(JSONObject jo) {
        Proxy.enqueueMessage(jo.toString());
    }


    /**
     * The service and analytics manager are told to tear down, but the static references and
     * inited stay as they are.
     */
    public static void onGameActivityDestroy(){
        if(uzoneService != null) {
            uzoneService.onDestroy();
        }
        if(analyticsManager != null) {
            analyticsManager.onDestroy(gameActivity);
        }
    }

    /**
     * Each forwarder below does nothing until sureInitSDK has created its target, so activity
     * events that come before the first init are not delivered to the SDK.
     */
    public static void onGameActivityStart(){
        if(analyticsManager != null) analyticsManager.onStart(gameActivity);
    }

    public static void onGameActivityStop(){
        if(analyticsManager != null) analyticsManager.onStop(gameActivity);
    }

    public static void onGameActivityPause(){
        if(analyticsManager != null) analyticsManager.onPause(gameActivity);
    }

    public static void onGameActivityResume(){
        if(analyticsManager != null) analyticsManager.onResume(gameActivity);
    }

    /**
     * The activity's result is handed to the service with the stored activity, not a passed-in
     * one.
     */
    public static void onGameActivityResult(int requestCode, int resultCode, Intent data){
        if(uzoneService != null) uzoneService.onActivityResult(gameActivity, requestCode, resultCode, data);
    }

    public static void onGameActivityBackPressed(){
        if(uzoneService != null) uzoneService.onBackPressed();
    }

    public static void onGameActivityConfigurationChanged(Configuration configuration){
        if(uzoneService != null) uzoneService.onConfigurationChanged(configuration);
    }

    public static void onWillCloseGame(){

    }

    /**
     * Runs on the UI thread, ensures permissions and init, then starts auth with
     * AuthType.AuthCenter; the outcome returns through onAuthFinished as a loginSDK.result
     * message.
     */
    public static void loginSDK(){
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                surePermmisionAndInitSDK(new Runnable() {
                    @Override
                    public void run() {
                        uzoneService.doAuth(null,null,null, null,AuthType.AuthCenter);
                    }
                });
            }
        });
    }

    /**
     * Unlike loginSDK, this does not go through surePermmisionAndInitSDK, so uzoneService must
     * already exist when the Runnable runs. The outcome returns through onBillingFinished as a
     * pay.result message.
     */
    public static void pay(final String jsonString){
        Log.e(TAG, "[native pay] "+jsonString);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject j = JSONObjectUtil.fromString(jsonString);
                String productId = JSONObjectUtil.getString(j, "productId");
                String productPrice = JSONObjectUtil.getString(j, "productPrice");
                String currency = JSONObjectUtil.getString(j, "currency");
                String productName = JSONObjectUtil.getString(j, "productName");
                String serverId = JSONObjectUtil.getString(j, "serverId");
                String serverName = JSONObjectUtil.getString(j, "serverName");
                String roleId = JSONObjectUtil.getString(j, "roleId");
                String roleName = JSONObjectUtil.getString(j, "roleName");
                String roleLevel = JSONObjectUtil.getString(j, "roleLevel");
                String payNo = JSONObjectUtil.getString(j, "payNo");
                String ext = JSONObjectUtil.getString(j, "ext");

                String type = JSONObjectUtil.getString(j, "type");
                String limit = JSONObjectUtil.getString(j, "limit");
                // The comparison is exact and case-sensitive: type "offical" selects
                // BillType.GoogleIAB, and any other value, such as "official", selects
                // BillType.WebBill.
                if(type.equals("offical")){
                    uzoneService.doBilling(serverId, roleId, productId, ext, limit, BillType.GoogleIAB);
                }else {
                    uzoneService.doBilling(serverId, roleId, productId, ext, limit, BillType.WebBill);
                }
            }
        });
    }

    public static void facebookShare(final String jsonString){
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject j = JSONObjectUtil.fromString(jsonString);
                String msg = JSONObjectUtil.getString(j, "msg");
                String name = JSONObjectUtil.getString(j, "name");
                String caption = JSONObjectUtil.getString(j, "caption");
                String description = JSONObjectUtil.getString(j, "description");
                String picture = JSONObjectUtil.getString(j, "picture");
                String link = JSONObjectUtil.getString(j, "link");

                Log.e(TAG, "msg: " + msg);
                Log.e(TAG, "name: " + name);
                Log.e(TAG, "caption: " + caption);
                Log.e(TAG, "description: " + description);
                Log.e(TAG, "picture: " + picture);
                Log.e(TAG, "link: " + link);

                Bundle bundle = new Bundle();
                bundle.putString("link", "http://game.example/share/ch/share.html");
                // onShareFinished queues the facebookShare.result.
                uzoneService.doShare(bundle);
            }
        });
    }

    /**
     * Finishes the activity and then kills this process, so nothing after this call runs; no SDK
     * deauth is made on this path.
     */
    public static void logoutSDK(){
        gameActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only the exact name "SwitchAccount" deauthorises; any other name does nothing.
     */
    public static void onSystemButton(final String name){
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(name.equals("SwitchAccount")){
                    uzoneService.doDeauth();
                }
            }
        });
    }

    /**
     * Only the parsed "msg" goes into the request bundle, under the key "message"; the request
     * type matches the one case onRequestFinished reports.
     */
    public static void facebookInvite(final String jsonArgs){
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject j = JSONObjectUtil.fromString(jsonArgs);
                String picture = JSONObjectUtil.getString(j, "picture");
                String link = JSONObjectUtil.getString(j, "link");
                String msg = JSONObjectUtil.getString(j, "msg");

                Bundle bundle = new Bundle();
                bundle.putString("message", msg);
                // As with sharing, onRequestFinished queues the facebookInvite.result.
                uzoneService.doRequest(RequestType.FACEBOOK_SEND_GAME_REQUESTS, bundle);
            }
        });
    }

    /**
     * Same as onSystemButton, but keyed on the exact name "SwitchID".
     */
    public static void onFacadeButton(final String name){
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(name.equals("SwitchID")){
                    uzoneService.doDeauth();
                }
            }
        });
    }

    /**
     * Names are matched exactly on the UI thread, and an unknown name is only logged. The CDN
     * events go through the permission and init path, so they wait for init and can themselves
     * start it. The other events call analyticsManager directly, so init must already have
     * happened; the tutorial and battlefield events also pass cachedUid.
     */
    public static void onGameEvent(final String name){
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onGameEvent: " + name);
                if(name.equals("CREATE_ROLE")) {
                    analyticsManager.doTrack(AnalysisType.MELDENIA_CreateCharacter);

                }else
                if(name.equals("CDN_START")) {
                    surePermmisionAndInitSDK(new Runnable() {
                        @Override
                        public void run() {
                            analyticsManager.doTrack(AnalysisType.MELDENIA_CDNStart);
                        }
                    });
                }else
                if(name.equals("CDN_COMPLETE")) {
                    surePermmisionAndInitSDK(new Runnable() {
                        @Override
                        public void run() {
                            analyticsManager.doTrack(AnalysisType.MELDENIA_CDNComplete);
                        }
                    });
                }else
                if(name.equals("START_TUTORIAL")) {
                    analyticsManager.doTrack(AnalysisType.MELDENIA_TutorialStart, cachedUid);
                }else
                if(name.equals("COMPLETE_TUTORIAL")) {
                    analyticsManager.doTrack(AnalysisType.MELDENIA_TutorialComplete, cachedUid);
                }else
                if(name.equals("FIRST_BATTLEFIELD")) {
                    analyticsManager.doTrack(AnalysisType.MELDENIA_First_Battlefield, cachedUid);
                }

            }
        });
    }

    /**
     * Runs on the calling thread rather than the UI thread, and expects analyticsManager to exist.
     * Only the two stage strings below send an event; any other value is only logged.
     */
    public static void sendStageComplete(String stage)
    {
        Log.d(TAG, "sendStageComplete: " + stage);

        if (stage.equals("208"))
        {
            analyticsManager.doTrack(AnalysisType.MELDENIA_Complete_stage2_8, cachedUid);
        }
        else if (stage.equals("305"))
        {
            analyticsManager.doTrack(AnalysisType.MELDENIA_Complete_stage3_5, cachedUid);
        }
    }

    /**
     * Runs on the calling thread and expects analyticsManager to exist. A threshold fires only
     * when oldLevel is below it and level has reached it, so "20#35" sends only level30, and
     * "15#15" sends nothing.
     */
    public static void sendLevelUp(String strLev)
    {
        Log.d(TAG, "sendLevelUp: " + strLev);

        //收到 oldlevel#level
        String [] levels = strLev.split("#");
        // Input without a "#" (for example "15") splits into one part and is ignored. Parts after
        // the second are dropped, and a non-numeric part makes parseInt throw
        // NumberFormatException.
        if(levels.length < 2){ return; }
        int oldLevel = Integer.parseInt(levels[0]);
        int level = Integer.parseInt(levels[1]);

        // Each threshold crossed is tracked: "14#21" sends level15 and level20.
        if (oldLevel < 15 && level >= 15)
        {
            Log.d(TAG, "15");
            analyticsManager.doTrack(AnalysisType.MELDENIA_Player_level15, cachedUid);
        }
        if (oldLevel < 20 && level >= 20)
        {
            Log.d(TAG, "20");
            analyticsManager.doTrack(AnalysisType.MELDENIA_Player_level20, cachedUid);
        }
        if (oldLevel < 30 && level >= 30)
        {
            Log.d(TAG, "30");
            analyticsManager.doTrack(AnalysisType.MELDENIA_Player_level30, cachedUid);
        }
        if (oldLevel < 40 && level >= 40)
        {
            Log.d(TAG, "40");
            analyticsManager.doTrack(AnalysisType.MELDENIA_Player_level40, cachedUid);
        }

    }

    /**
     * The uid is cached at once on the caller's thread, so later tracking calls use it even before
     * the binding runs.
     */
    public static void setExtra(String jsonInfo){
        JSONObject j = JSONObjectUtil.fromString(jsonInfo);
        String uid = JSONObjectUtil.getString(j, "uid");
        String sid = JSONObjectUtil.getString(j, "sid");
        String env = JSONObjectUtil.getString(j, "env");
        cachedUid = uid;
        // The server code joins env and sid with a dash: env "prod" and sid "3" give "prod-3",
        // which is bound on the UI thread.
        final String serverCode = env+"-"+sid;
        Log.d(TAG, "dobindingServerCode: " + serverCode);
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uzoneService.doBindingServerCode(serverCode);
            }
        });
    }

    public static void onOpenUserCenter() {
    }

    /**
     * Written only by setExtra and passed to most doTrack calls; before setExtra runs, those calls
     * get its initial value.
     */
    public static String cachedUid = "";

}
