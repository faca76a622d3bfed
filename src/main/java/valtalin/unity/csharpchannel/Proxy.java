/*
 * Lets a caller that passes only strings, ints and booleans drive Java reflection step by step.
 * Objects live in a shared string-keyed table. A call is staged by setting a target object or
 * class name, a method name, buffered arguments and optional parameter type names; then callObject
 * or callStatic runs it and stores the result under a key. All state is static, so staging and
 * calling must happen in that order, and the call consumes what was staged. A separate string
 * queue carries messages that are read back through fields rather than return values.
 */
package valtalin.unity.csharpchannel;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Queue;

public class Proxy {
    /**
     * Holds call results, created instances and static field values; when a call runs on the UI
     * thread, the entry under "activity" must be an Activity.
     */
    public static Hashtable<String, Object> hash = new Hashtable<String, Object>();
    public static void put(String key, Object value) {
        if (key == null || key.equals("")) return;
        // Hashtable rejects null values, so a null result removes the key and get gives null;
        // null or empty keys are silently ignored.
        if (value == null) hash.remove(key);
        else hash.put(key, value);
    }
    public static Object get(String key) {
        if (key == null || key.equals("")) return null;
        return hash.get(key);
    }

    public static Object obj;
    public static String className;
    public static String methodName;
    /**
     * Staged arguments and parameter type names for the next call, matched by position; the call
     * copies and clears both lists.
     */
    public static ArrayList<Object> args = new ArrayList<>();
    public static ArrayList<String> argTypes = new ArrayList<>();

    public static void addArgType(String argType) {
        argTypes.add(argType);
    }

    public static void addArg(Object arg) {
        args.add(arg);
    }

    public static void addArgString(String arg) {
        args.add(arg);
    }

    public static void addArgInt(int arg) {
        // Boxed for the Object list; Method.invoke unboxes it for an int parameter, but the staged
        // type name for that parameter must be "int", not "Integer".
        args.add(new Integer(arg));
    }

    public static void addArgBool(boolean arg) {
        args.add(new Boolean(arg));
    }

    public static void setObjectByKey(String key) { obj = get(key); }

    public static void setClass(String name) {
        className = name;
    }
    public static void setMethod(String name) { methodName = name; }

    public static void addArgByKey(String key) { addArg(get(key)); }

    public static void callObject(String key, boolean byUIThread) {
        Class<?> clazz = obj.getClass();
        // Lookup uses obj's runtime class, so the method must be public on it or a supertype. Both
        // buffers are drained before the null check, so a failed lookup still leaves them empty
        // for the next staging.
        Method m = getClassMethod(clazz.getName(), methodName, moveArgTypesToArray());
        Object[] invokeArgs = moveArgsToArray();
        if (m == null) return;
        invoke(obj, m, invokeArgs, key, byUIThread);
    }

    public static void callStatic(String key, boolean byUIThread) {
        Object[] invokeArgs = moveArgsToArray();
        Method m = getClassMethod(className, methodName, moveArgTypesToArray());
        if (m == null) return;
        invoke(null, m, invokeArgs, key, byUIThread);
    }

    public static void createInstance(String className, String key) {
        Class clazz = ClassForName(className);
        // newInstance needs an accessible no-argument constructor; any failure surfaces as a
        // RuntimeException from the wrapper.
        Object inst = ClassNewInstance(clazz);
        put(key, inst);
    }
    public static void getStaticField(String classname, String fieldname, String key) {
        Class clazz = ClassForName(classname);
        Field field = classGetField(clazz, fieldname);
        // A null target reads a static field; an instance field fails here and is rethrown
        // unchecked.
        Object ret = fieldGet(field, null);
        put(key, ret);
    }
    public static void log(String msg) {
        Log.d("Proxy", msg);
    }

    private static Object fieldGet(Field field, Object obj) {
        try {
            return field.get(obj);
        } catch (Exception ex) {
            ex.printStackTrace();
            // The reflection exception is rethrown unchecked with only its message, so the full
            // stack trace appears only in the log printed just above.
            throw new RuntimeException(ex.getMessage());
        }
    }

    private static Field classGetField(Class<?> clazz, String fieldname) {
        try {
            return clazz.getField(fieldname);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
    }

    private static Class<?> ClassForName(String name) {
        try {
            return Class.forName(name);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
    }

    private static Object ClassNewInstance(Class<?> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex.getMessage());
        }
    }

    /**
     * dequeueMessage and peekMessage report through dequeueMessageReturn and peekMessageReturn,
     * which become null on an empty queue; read the field after each call.
     */
    static public Queue<String> messageQueue = new ArrayDeque<>();
    static public String dequeueMessageReturn;
    static public String peekMessageReturn;

    static public IMehotdHook methodHook;

    public static void enqueueMessage(String msg) {
        Log.i("Proxy", "enqueueMessage: " + msg);
        messageQueue.add(msg);
    }
    public static void dequeueMessage() {
        if (messageQueue.size() == 0) {
            dequeueMessageReturn = null;
            return;
        }
        dequeueMessageReturn = messageQueue.remove();
    }
    public static void peekMessage() {
        if (messageQueue.size() == 0) {
            peekMessageReturn = null;
            return;
        }
        peekMessageReturn = messageQueue.peek();
    }

    public static Object[] moveArgsToArray() {
        Object[] array = args.toArray();
        args.clear();
        return array;
    }
    public static String[] moveArgTypesToArray() {
        // Returning null rather than an empty array makes getClassMethod take the first public
        // method with the name, ignoring overloads.
        if (argTypes.size() == 0) return null;
        String[] array = new String[argTypes.size()];
        argTypes.toArray(array);
        argTypes.clear();
        return array;
    }

    private static void invoke(final Object obj, final Method method, final Object[] args, final String key, boolean inMain) {
        Log.d("[Proxy]", "call: " + method + " obj: " + obj + ", args: " + args);
        if (!inMain) {
            Object ret = invoke(obj, method, args);
            // A void method yields null, which put turns into removal of the key.
            put(key, ret);
            return;
        }
        // The result is stored only when the UI thread runs the task, so right after this returns
        // the key may be absent or still hold an older value.
        Activity activity = (Activity) get("activity");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object ret = invoke(obj, method, args);
                put(key, ret);
            }
        });
    }

    private static Object invoke(Object obj, Method method, Object[] args) {
        if (methodHook != null) {
            Object ret = methodHook.invoke(obj, method, args);
            // A non-null hook result replaces the reflective call; a null return lets the real
            // method run.
            if (ret != null) return ret;
        }
        try {
            return method.invoke(obj, args);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    // Finds a public method by name; when types are given, parameters must match by simple class name.
    private static Method getClassMethod(String className, String methodName, String[] methodArgTypes) {
        Class<?> clazz = getClass(className);
        Method[] ms = clazz.getMethods();
        for (Method m : ms) {
            if (!m.getName().equals(methodName)) continue;
            if (methodArgTypes == null) return m;
            Class<?>[] argtypes = m.getParameterTypes();
            if (argtypes.length != methodArgTypes.length) continue;
            boolean all_match = true;
            for (int i = 0; i < argtypes.length; i++) {
                Class<?> corrType = argtypes[i];
                String expectedName = methodArgTypes[i];
                // Names are compared with getSimpleName: {"String","int"} matches foo(String,
                // int), but {"String","Integer"} does not, because the primitive's simple name is
                // "int".
                if (!corrType.getSimpleName().equals(expectedName)) {
                    all_match = false;
                    break;
                }
            }
            if (!all_match) continue;
            return m;
        }
        Log.w("Proxy", "Method: " + className + "." + methodName + " not found");
        return null;
    }

    private static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Unlike ClassForName, the message is prefixed so a failed lookup during a call can be
            // told apart in the log.
            throw new RuntimeException("GetClass get exception: " + ex.getMessage());
        }
    }
}
