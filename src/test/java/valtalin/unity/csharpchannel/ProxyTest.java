/*
 * Exercises Proxy the way the C# side uses it. Calls are built from static setters (class or
 * target object, method, argument types and values) and fired by callStatic or callObject, which
 * store the result in Proxy's map under the given key. The tests also cover calls handed to the
 * stored activity's UI thread, the string message queue, and methodHook, which can stand in for
 * the real method.
 */
package valtalin.unity.csharpchannel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    @Before
    public void clear() {
        // All of Proxy's state is static, so every test starts with the map, queue and hook
        // emptied.
        Proxy.hash.clear();
        Proxy.messageQueue.clear();
        Proxy.methodHook = null;
    }

    static void staticCall(String className, String method, String key, boolean byUIThread, String... args) {
        Proxy.setClass(className);
        Proxy.setMethod(method);
        for (String a : args) Proxy.addArgString(a);
        Proxy.callStatic(key, byUIThread);
    }

    @Test
    public void callsAsCSharpMakesThemAreReadBackByKey() {
        staticCall("java.lang.Boolean", "parseBoolean", "b", false, "true");
        assertEquals(Boolean.TRUE, Proxy.get("b"));
        // The void call leaves "b" null, so a call without a result does not keep the key's
        // earlier value.
        staticCall("java.lang.System", "gc", "b", false); // void: no result under b
        assertNull(Proxy.get("b"));

        // The failed call must discard "stale". Otherwise the parseInt call below would see three
        // arguments instead of two.
        staticCall("java.lang.Boolean", "noSuchMethod", "none", false, "stale");
        assertNull(Proxy.get("none"));
        Proxy.addArgType("String");
        Proxy.addArgType("int");
        Proxy.addArgString("ff");
        Proxy.addArgInt(16);
        // The types and values added before the call are still used, because setClass and
        // setMethod don't clear them. parseInt("ff", 16) is 15 × 16 + 15 = 255.
        staticCall("java.lang.Integer", "parseInt", "n", false);
        assertEquals(255, Proxy.get("n"));

        Proxy.createInstance("java.lang.StringBuilder", "sb");
        // The object stays the target across both calls, so length reads the builder after "abc"
        // was appended.
        Proxy.setObjectByKey("sb");
        Proxy.setMethod("append");
        Proxy.addArgType("String");
        Proxy.addArgString("abc");
        Proxy.callObject("", false);
        Proxy.setMethod("length");
        Proxy.callObject("length", false);
        assertEquals(3, Proxy.get("length"));

        Proxy.getStaticField("java.lang.Integer", "MAX_VALUE", "max");
        assertEquals(Integer.MAX_VALUE, Proxy.get("max"));
    }

    @Test
    public void aCallByTheUiThreadRunsOnTheStoredActivity() throws Exception {
        Proxy.put("activity", Robolectric.buildActivity(Activity.class).setup().get());
        // This call is made from another thread with byUIThread true. Nothing is stored until the
        // main looper runs, and then myLooper gives the main looper, which shows the call ran on
        // the UI thread.
        Thread csharp = new Thread(() -> staticCall("android.os.Looper", "myLooper", "looper", true));
        csharp.start();
        csharp.join();
        assertNull(Proxy.get("looper"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper(), Proxy.get("looper"));
    }

    @Test
    public void messagesQueueInOrderAndAnEmptyQueueGivesNull() {
        Proxy.enqueueMessage("first");
        Proxy.enqueueMessage("second");
        // Peek does not remove the message, so peek and dequeue both give "first". On an empty
        // queue, both give null.
        Proxy.peekMessage();
        Proxy.dequeueMessage();
        assertEquals("first", Proxy.peekMessageReturn);
        assertEquals("first", Proxy.dequeueMessageReturn);
        Proxy.dequeueMessage();
        assertEquals("second", Proxy.dequeueMessageReturn);
        Proxy.peekMessage();
        Proxy.dequeueMessage();
        assertNull(Proxy.peekMessageReturn);
        assertNull(Proxy.dequeueMessageReturn);
    }

    @Test
    public void aHookResultReplacesTheCallAndNullFallsThrough() {
        // A non-null hook result is stored as the call's result. A null result lets the real
        // method run, so parseBoolean("false") still gives FALSE.
        Proxy.methodHook = (obj, method, args) -> "false".equals(args[0]) ? null : "hooked " + method.getName();
        staticCall("java.lang.Boolean", "parseBoolean", "hooked", false, "true");
        staticCall("java.lang.Boolean", "parseBoolean", "plain", false, "false");
        assertEquals("hooked parseBoolean", Proxy.get("hooked"));
        assertEquals(Boolean.FALSE, Proxy.get("plain"));
    }
}
