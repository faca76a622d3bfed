/*
 * Intercepts a call that Proxy is about to make by reflection, given its target object, method and
 * arguments.
 */
package valtalin.unity.csharpchannel;

import java.lang.reflect.Method;

/**
 * Set on Proxy.methodHook by the game's C# side; a non-null answer replaces the reflective call.
 */
public interface IMehotdHook {
    Object invoke(Object obj, Method method, Object[] args);
}
