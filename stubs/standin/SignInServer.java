/*
 * Stand-in for the SDK maker's sign-in service (guest accounts and server-code binding), which
 * can't be reached here. It keeps its accounts in memory for as long as the process runs.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInServer {

    private static final Map<String, String> uidByDevice = new HashMap<>();
    private static final Map<String, String> uidByToken = new HashMap<>();
    private static final Map<String, String> serverCodeByUid = new HashMap<>();

    /** Signs a device in as its guest account: {uid, token}; the uid stays, the token is new. */
    public static synchronized String[] signInGuest(String deviceId) {
        String uid = uidByDevice.get(deviceId);
        if (uid == null) {
            uid = String.valueOf(100001 + uidByDevice.size());
            uidByDevice.put(deviceId, uid);
        }
        String token = UUID.randomUUID().toString();
        uidByToken.put(token, uid);
        return new String[]{uid, token};
    }

    public static synchronized void signOut(String token) {
        uidByToken.remove(token);
    }

    /** Binds the server code to the token's account; false for a token that is not signed in. */
    public static synchronized boolean bindServerCode(String token, String serverCode) {
        String uid = uidByToken.get(token);
        if (uid == null) return false;
        serverCodeByUid.put(uid, serverCode);
        return true;
    }

    public static synchronized String serverCodeOf(String uid) {
        return serverCodeByUid.get(uid);
    }
}
