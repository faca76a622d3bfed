/*
 * Drives AndroidSDKManager from a text file of calls through Proxy, printing each call and then
 * the messages it produced. Each line sets class, method and argument on Proxy anew, makes the
 * call, runs the main looper and drains Proxy's queue before the next line, so every reply printed
 * belongs to the call printed just above it.
 */
package valtalin.game.hos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valtalin.unity.csharpchannel.Proxy;

/**
 * Stands in for the game's Unity C# side, which is not rebuilt here. It starts GameActivity, grants
 * the permissions as the device's user would, then makes each call of the file named by the system
 * property "calls" (one "method [argument]" a line) on AndroidSDKManager through Proxy, as C# does,
 * and prints the messages that the game then takes off Proxy's queue.
 */
@RunWith(RobolectricTestRunner.class)
public class CSharpSideExample {

    @Test
    public void run() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Granted before any call, so actions that need these permissions run at once instead of
        // waiting on a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
        Proxy.put("activity", activity);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            // The '#' check looks at the untrimmed line, so an indented '#' line is still run as a
            // call.
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            // Split at the first space only, so a JSON argument may hold spaces: "facebookShare
            // {"msg":"Join me"}" gives the method and one whole string.
            String[] call = line.trim().split(" ", 2);
            Proxy.setClass("valtalin.game.hos.AndroidSDKManager");
            Proxy.setMethod(call[0]);
            if (call.length > 1) Proxy.addArgString(call[1]);
            Proxy.callStatic("", false);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("C# -> " + line.trim());
            // Each dequeueMessage sets dequeueMessageReturn, and null there ends the drain.
            for (Proxy.dequeueMessage(); Proxy.dequeueMessageReturn != null; Proxy.dequeueMessage()) {
                System.out.println("C# <- " + Proxy.dequeueMessageReturn);
            }
        }
    }
}
