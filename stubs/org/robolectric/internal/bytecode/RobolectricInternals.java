// Stand-in for the host's RobolectricInternals: only the member this project uses.
package org.robolectric.internal.bytecode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RobolectricInternals {
    /** Runs the class's static __staticInitializer__() when it declares one. */
    public static void classInitializing(Class<?> clazz) {
        Method initializer;
        try {
            initializer = clazz.getDeclaredMethod("__staticInitializer__");
        } catch (NoSuchMethodException none) {
            return;
        }
        // Always runs the class's own initializer, whereas Robolectric may run a shadow's static
        // initializer instead.
        try {
            initializer.setAccessible(true);
            initializer.invoke(null);
        } catch (InvocationTargetException e) {
            throw new ExceptionInInitializerError(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }
}
