// Stand-in for the host's InvokeDynamicSupport: there are no shadows, so every call site runs the original body.
package org.robolectric.internal.bytecode;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

public class InvokeDynamicSupport {
    /** A call site bound to the original body at the requested type. */
    public static CallSite bootstrap(MethodHandles.Lookup lookup, String name, MethodType type, MethodHandle original, int flags) {
        return new ConstantCallSite(original.asType(type));
    }

    /** A call site that gives each instance it is called with a new data object. */
    public static CallSite bootstrapInit(MethodHandles.Lookup lookup, String name, MethodType type) throws ReflectiveOperationException {
        MethodHandle newData = MethodHandles.publicLookup().findConstructor(Object.class, MethodType.methodType(void.class));
        // Every parameter is dropped, so the new Object is not tied to the instance, unlike
        // Robolectric, which builds that instance's shadow.
        return new ConstantCallSite(MethodHandles.dropArguments(newData, 0, type.parameterList()).asType(type));
    }
}
