/*
 * Stand-in for the s1 SDK's plugin base class (the vendor's jar is not served): invoke calls the
 * plugin's public method of that name and parameter types by reflection.
 */
package com.s1.lib.plugin;

import java.lang.reflect.InvocationTargetException;

public abstract class Plugin {

    public Object invoke(String name, Class<?>[] parameterTypes, Object[] args) {
        try {
            return getClass().getMethod(name, parameterTypes).invoke(this, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
