/*
 * Keeps one pending action per request code between asking for permissions and hearing the answer.
 * surePermission runs the action at once when everything is already granted; otherwise it stores
 * the action and asks only for what is missing. onRequestPermissionsResult then takes the entry
 * out and either runs the action or shows the denial toast on the stored activity.
 */
package valtalin.game.hos;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs an action once its runtime permissions are granted, asking the user for the missing ones.
 * GameActivity hands the user's answer to onRequestPermissionsResult.
 */
public class PermissionManager {

    private static class Pending {
        final String deniedMessage;
        final Activity activity;
        final Runnable onGranted;

        Pending(String deniedMessage, Activity activity, Runnable onGranted) {
            this.deniedMessage = deniedMessage;
            this.activity = activity;
            this.onGranted = onGranted;
        }
    }

    /**
     * Keyed by request code: a second request with the same code before the answer replaces the
     * first, whose action then never runs; being static, it holds the activity until the answer
     * comes.
     */
    private static final SparseArray<Pending> pending = new SparseArray<>();

    public static void surePermission(String deniedMessage, Activity activity, int requestCode, String[] permissions, Runnable onGranted) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only missing permissions are asked for; with two of four granted, the dialog lists
            // just the other two.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onGranted.run();
            return;
        }
        // Stored before asking, so the answer finds the entry even if it comes back at once.
        pending.put(requestCode, new Pending(deniedMessage, activity, onGranted));
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Pending request = pending.get(requestCode);
        // Answers for codes never stored, or already handled, are ignored.
        if (request == null) return;
        // Removed before running, so a repeated answer with the same code does nothing.
        pending.remove(requestCode);
        // No results at all means the request was cancelled: nothing was granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One denial fails the whole set: {0, -1, 0, 0} shows the message and the action is
            // dropped.
            if (result != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        if (!granted) {
            Toast.makeText(request.activity, request.deniedMessage, Toast.LENGTH_LONG).show();
            return;
        }
        request.onGranted.run();
    }
}
