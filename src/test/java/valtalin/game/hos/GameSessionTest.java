/*
 * Plays whole sessions through AndroidSDKManager and checks the result messages it queues, the
 * toasts, the permission dialog and the state left in the sign-in and billing services. Results
 * are JSON objects named "<method>.result" with status SUCCESS or FAIL, as the two format strings
 * give. The services' state is static and shared between tests, so each test measures it from its
 * own starting point, such as the order count before its payments.
 */
package valtalin.game.hos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Process;

import com.uzone.ttzx.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.BillingServer;
import standin.SignInServer;

public class GameSessionTest extends GameTestBase {

    static final String SUCCESS = "{\"@name\":\"%s.result\",\"status\":\"SUCCESS\"}";
    static final String FAIL = "{\"@name\":\"%s.result\",\"status\":\"FAIL\"}";

    /** Logs in, the permissions granted; the userInfo of loginSDK.result. */
    JSONObject login() throws Exception {
        // With permissions granted up front, loginSDK runs at once and its result is the first
        // queued message.
        grantPermissions();
        call("loginSDK");
        JSONObject result = new JSONObject(messages().get(0));
        assertEquals("SUCCESS", result.getString("status"));
        return result.getJSONObject("userInfo");
    }

    @Test
    public void exampleRunsTheSampleCalls() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            // System.out is restored in finally, so a failing run does not leave the console
            // redirected.
            new CSharpSideExample().run();
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("C# <- {\"@name\":\"loginSDK.result\",\"status\":\"SUCCESS\",\"userInfo\":{\"uid\":"));
        assertTrue(printed.toString().contains("C# <- " + String.format(FAIL, "facebookInvite")));
    }

    @Test
    public void loginAsksForPermissionsThenSignsTheGuestInWithANewTokenEachTime() throws Exception {
        call("loginSDK");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        assertTrue(messages().isEmpty());
        grantPermissions(); // the user says yes
        // 0 is PERMISSION_GRANTED for all four, so the stored login runs now and queues its
        // result.
        activity.onRequestPermissionsResult(asked.requestCode, PERMISSIONS, new int[]{0, 0, 0, 0});
        JSONObject first = new JSONObject(messages().get(0));
        assertEquals("loginSDK.result", first.getString("@name"));
        assertEquals("SUCCESS", first.getString("status"));

        JSONObject again = login();
        // The same uid because the device id persists; a different token because each sign-in
        // makes a new one.
        assertEquals(first.getJSONObject("userInfo").getString("uid"), again.getString("uid"));
        assertNotEquals(first.getJSONObject("userInfo").getString("token"), again.getString("token"));
    }

    @Test
    public void aDeniedPermissionShowsTheMessageAndNothingRuns() {
        call("loginSDK");
        // Request code 0 is the one loginSDK used; a single denial drops the login, so no message
        // is queued and the service is never created.
        activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{0, PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(activity.getString(R.string.app_name) + " Necessary permissions are not allowed.", ShadowToast.getTextOfLatestToast());
        assertTrue(messages().isEmpty());
        assertNull(AndroidSDKManager.uzoneService);
    }

    @Test
    public void payGoesToItsBillingChannelAndIsPaidOnlyWhenTheServiceSaysSo() throws Exception {
        grantPermissions();
        call("onGameEvent", "CDN_START");
        call("pay", "{\"type\":\"offical\",\"productId\":\"gem_60\"}");
        // Before sign-in the payment fails at once with no order placed.
        assertEquals(Collections.singletonList(String.format(FAIL, "pay")), messages());

        String uid = login().getString("uid");
        // Counted from here because earlier tests leave their orders in the static list.
        int orders = BillingServer.orders.size();
        call("pay", "{\"type\":\"offical\",\"productId\":\"gem_60\",\"serverId\":\"3\",\"roleId\":\"r7\",\"ext\":\"x\",\"limit\":\"1\"}");
        call("pay", "{\"type\":\"web\",\"productId\":\"gem_300\"}");
        assertEquals(Arrays.asList(String.format(FAIL, "pay"), String.format(FAIL, "pay")), messages());
        // "offical" goes to GoogleIAB and "web" to WebBill; missing fields become empty strings,
        // hence the runs of spaces, and both fail because the service answers unpaid.
        assertEquals(Arrays.asList("GoogleIAB " + uid + " 3 r7 gem_60 x 1", "WebBill " + uid + "   gem_300  "),
                BillingServer.orders.subList(orders, orders + 2));

        BillingServer.answerPaid(true);
        try {
            call("pay", "{\"type\":\"offical\",\"productId\":\"gem_60\"}");
        } finally {
            // Reset in finally so later tests get unpaid answers again.
            BillingServer.answerPaid(false);
        }
        assertEquals(Collections.singletonList(String.format(SUCCESS, "pay")), messages());
    }

    @Test
    public void facebookShareIsReportedOnceByTheService() throws Exception {
        login();
        call("facebookShare", "{\"msg\":\"Join me\"}");
        assertEquals(Collections.singletonList(String.format(SUCCESS, "facebookShare")), messages());
    }

    @Test
    public void facebookInviteWithAnEmptyMessageFailsAtTheService() throws Exception {
        login();
        call("facebookInvite", "{\"msg\":\"Come and play\"}");
        assertEquals(Collections.singletonList(String.format(SUCCESS, "facebookInvite")), messages());
        call("facebookInvite", "{\"msg\":\"\"}");
        // An empty message makes the request throw, which is reported as FAIL.
        assertEquals(Collections.singletonList(String.format(FAIL, "facebookInvite")), messages());
    }

    @Test
    public void switchButtonsSignTheUserOut() throws Exception {
        JSONObject first = login();
        call("onSystemButton", "Settings");
        call("onFacadeButton", "Settings");
        // The Settings buttons leave the sign-in in place: the first token still binds.
        assertTrue(SignInServer.bindServerCode(first.getString("token"), "prod-1"));
        call("onSystemButton", "SwitchAccount");
        // SwitchAccount signed the user out on the server, so the old token is refused.
        assertFalse(SignInServer.bindServerCode(first.getString("token"), "prod-1"));

        JSONObject second = login();
        assertEquals(first.getString("uid"), second.getString("uid"));
        assertNotEquals(first.getString("token"), second.getString("token"));
        call("onFacadeButton", "SwitchID");
        assertFalse(SignInServer.bindServerCode(second.getString("token"), "prod-1"));
    }

    @Test
    public void setExtraBindsTheServerCodeAndCachesTheUid() throws Exception {
        String uid = login().getString("uid");
        call("setExtra", "{\"uid\":\"1001\",\"sid\":\"3\",\"env\":\"prod\"}");
        // The server code is "env-sid" bound to the SDK uid, while the game's own uid from
        // setExtra is cached and later sent with analytics events.
        assertEquals("prod-3", SignInServer.serverCodeOf(uid));
        assertEquals("1001", AndroidSDKManager.cachedUid);
    }

    @Test
    public void logoutFinishesTheGameAndEndsTheProcess() {
        call("logoutSDK");
        // Logging out both finishes the activity and kills the process.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
