/*
 * A Parcelable.Creator that rebuilds InitialSurroundingText from a Parcel by reading a
 * CharSequence through TextUtils.CHAR_SEQUENCE_CREATOR and then two ints, in that order. The
 * public methods and the constructor do not run this logic directly. Each one calls a static site
 * helper that links a CallSite once through InvokeDynamicSupport, passing the matching private
 * $$robo$$ method as the default target, and then invokes that site's target. The nested Linkage
 * class caches every linked handle, call site or linking error in one of nine fixed cells, so each
 * lookup happens at most once per class and a failure is rethrown on every later call.
 */
package android.view.inputmethod;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo.InitialSurroundingText;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Implements ShadowedObject so that $$robo$getData can hand out the per-instance object stored in
 * __robo_data__.
 */
public class EditorInfo$InitialSurroundingText$1 implements Parcelable.Creator<InitialSurroundingText>, ShadowedObject {

    /**
     * The constructor site receives this empty method as its default target, so by default
     * construction does nothing beyond the init step.
     */
    private void $$robo$$android_view_inputmethod_EditorInfo_InitialSurroundingText_1$__constructor__() {
    }

    @java.lang.Override
    public InitialSurroundingText createFromParcel(Parcel parcel) {
        // Passes the receiver and the parcel to the cached createFromParcel call site, whose
        // default target is the private $$robo$$ createFromParcel method below.
        return createFromParcelSite(this, parcel);
    }

    @java.lang.Override
    public InitialSurroundingText[] newArray(int size) {
        // Passes the receiver and the size to the cached newArray call site. If the default target
        // runs, a negative size throws NegativeArraySizeException.
        return newArraySite(this, size);
    }
    private void __constructor__() {
        $$robo$$android_view_inputmethod_EditorInfo_InitialSurroundingText_1$__constructor__();
    }

    /**
     * $$robo$init must run before constructSite so that __robo_data__ is already set when the
     * constructor body runs through its call site.
     */
    EditorInfo$InitialSurroundingText$1() {
        $$robo$init();
        constructSite(this);
    }

    /**
     * The read order must match the order in which the parcel was written: the text first, then
     * two ints. Java evaluates the arguments left to right, so the first int read becomes the
     * second constructor argument and the second int becomes the third.
     */
    private final InitialSurroundingText $$robo$$android_view_inputmethod_EditorInfo_InitialSurroundingText_1$createFromParcel(Parcel parcel) {
        return new InitialSurroundingText(
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                parcel.readInt(),
                parcel.readInt());
    }

    /**
     * Returns an array of the requested length with every slot set to null.
     */
    private final InitialSurroundingText[] $$robo$$android_view_inputmethod_EditorInfo_InitialSurroundingText_1$newArray(int size) {
        return new InitialSurroundingText[size];
    }

    /**
     * Assigns only when the field is null, so later calls keep the first object returned by the
     * initializing site.
     */
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = initializingSite(this);
        }
    }
    public Object $$robo$getData() {
        return __robo_data__;
    }
    public Object __robo_data__;

    /**
     * Uses cell 0 and links it on first use with the name "__constructor__", the type from
     * constructType, the default target from constructHandle and a trailing int 0. A LinkageError
     * is stored in the cell, so every later construction rethrows the same error.
     */
    private static void constructSite(EditorInfo$InitialSurroundingText$1 instance) {
        Linkage link = Linkage.cells.get(0);
        if (link == null) {
            try {
                link = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "__constructor__", constructType(), constructHandle(), 0),
                        null);
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(0, null, e);
            }
        }
        // invokeExact needs the call's static type to be exactly
        // (EditorInfo$InitialSurroundingText$1)void, which matches constructType and the type
        // checked in Linkage.site.
        try {
            ((CallSite) link.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            // Linkage.pass rethrows the throwable unchanged and does not wrap checked exceptions.
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 1 caches the static InvokeDynamicSupport.bootstrap handle. A
     * ReflectiveOperationException is turned into a LinkageError by Linkage.failure before it is
     * cached, so callers only ever see LinkageErrors from get.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                link = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(
                                InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(1, null, Linkage.failure(e));
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * These parameters match the argument order every site call passes: lookup, name, site type,
     * default handle and an int.
     */
    private static MethodType bootstrapType() {
        java.lang.Class<?>[] parameterTypes = {
                java.lang.invoke.MethodHandles.Lookup.class,
                java.lang.String.class,
                java.lang.invoke.MethodType.class,
                java.lang.invoke.MethodHandle.class,
                int.class
        };
        return java.lang.invoke.MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType constructType() {
        java.lang.Class<?>[] parameterTypes = {
                EditorInfo$InitialSurroundingText$1.class,
        };
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }
    /**
     * findSpecial with this class as the special caller binds exactly this private method with no
     * virtual dispatch. The receiver is prepended to the handle's type, so ()void from
     * constructHandleType becomes (EditorInfo$InitialSurroundingText$1)void, which equals
     * constructType.
     */
    private static MethodHandle constructHandle() {
        Linkage link = Linkage.cells.get(2);
        if (link == null) {
            try {
                link = Linkage.keep(2,
                        MethodHandles.lookup().findSpecial(
                                EditorInfo$InitialSurroundingText$1.class, "$$robo$$android_view_inputmethod_EditorInfo_InitialSurroundingText_1$__constructor__", constructHandleType(), EditorInfo$InitialSurroundingText$1.class),
                        null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(2, null, Linkage.failure(e));
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(2, null, e);
            }
        }
        return (MethodHandle) link.get();
    }
    private static MethodType constructHandleType() {
        java.lang.Class<?>[] parameterTypes = {
        };
        return java.lang.invoke.MethodType.methodType(void.class, parameterTypes);
    }

    /**
     * Uses cell 3 and follows the same pattern as constructSite. Once linked, every call only
     * reads the cell and invokes the site's current target.
     */
    private static InitialSurroundingText createFromParcelSite(EditorInfo$InitialSurroundingText$1 instance, Parcel parcel ) {
        Linkage link = Linkage.cells.get(3);
        if (link == null) {
            try {
                link = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0),
                        null);
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(3, null, e);
            }
        }
        try {
            // The cast on the invokeExact result is part of the exact call type, which must be
            // (EditorInfo$InitialSurroundingText$1, Parcel)InitialSurroundingText.
            return (InitialSurroundingText) ((CallSite) link.get()).getTarget().invokeExact(instance, parcel);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType createFromParcelSiteType() {
        java.lang.Class<?>[] parameterTypes = {
                EditorInfo$InitialSurroundingText$1.class,
                Parcel.class
        };
        return java.lang.invoke.MethodType.methodType(InitialSurroundingText.class, parameterTypes);
    }
    /**
     * Cell 4. With the receiver prepended, (Parcel)InitialSurroundingText becomes the type
     * returned by createFromParcelSiteType.
     */
    private static MethodHandle createFromParcelHandle() {
        Linkage link = Linkage.cells.get(4);
        if (link == null) {
            try {
                link = Linkage.keep(4,
                        MethodHandles.lookup().findSpecial(
                                EditorInfo$InitialSurroundingText$1.class, "$$robo$$android_view_inputmethod_EditorInfo_InitialSurroundingText_1$createFromParcel", createFromParcelHandleType(), EditorInfo$InitialSurroundingText$1.class),
                        null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(4, null, Linkage.failure(e));
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) link.get();
    }
    private static MethodType createFromParcelHandleType() {
        java.lang.Class<?>[] parameterTypes = {
                Parcel.class
        };
        return java.lang.invoke.MethodType.methodType(InitialSurroundingText.class, parameterTypes);
    }

    /**
     * Uses cell 5. The int is passed unboxed, so the exact call type is
     * (EditorInfo$InitialSurroundingText$1, int)InitialSurroundingText[].
     */
    private static InitialSurroundingText[] newArraySite(EditorInfo$InitialSurroundingText$1 instance, int size ) {
        Linkage link = Linkage.cells.get(5);
        if (link == null) {
            try {
                link = Linkage.keep(5,
                        Linkage.site(bootstrapHandle(),
                                MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0),
                        null);
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(5, null, e);
            }
        }
        try {
            return (InitialSurroundingText[]) ((CallSite) link.get()).getTarget().invokeExact(instance, size);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType newArraySiteType() {
        java.lang.Class<?>[] parameterTypes = {
                EditorInfo$InitialSurroundingText$1.class,
                int.class
        };
        return java.lang.invoke.MethodType.methodType(InitialSurroundingText[].class, parameterTypes);
    }
    /**
     * Cell 6. With the receiver prepended, (int)InitialSurroundingText[] matches newArraySiteType.
     */
    private static MethodHandle newArrayHandle() {
        Linkage link = Linkage.cells.get(6);
        if (link == null) {
            try {
                link = Linkage.keep(6,
                        MethodHandles.lookup().findSpecial(
                                EditorInfo$InitialSurroundingText$1.class, "$$robo$$android_view_inputmethod_EditorInfo_InitialSurroundingText_1$newArray", newArrayHandleType(), EditorInfo$InitialSurroundingText$1.class),
                        null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(6, null, Linkage.failure(e));
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) link.get();
    }
    private static MethodType newArrayHandleType() {
        java.lang.Class<?>[] parameterTypes = {
                int.class
        };
        return java.lang.invoke.MethodType.methodType(InitialSurroundingText[].class, parameterTypes);
    }

    /**
     * Uses cell 7. Unlike the other sites, it is bootstrapped through bootstrapInit with only the
     * lookup, name and type, so it has no default handle and the bootstrap alone supplies the
     * object returned for __robo_data__.
     */
    private static Object initializingSite(EditorInfo$InitialSurroundingText$1 instance) {
        Linkage link = Linkage.cells.get(7);
        if (link == null) {
            try {
                link = Linkage.keep(7,
                        Linkage.site(bootstrapInitHandle(),
                                MethodHandles.lookup(), "initializing", initializingSiteType()),
                        null);
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(7, null, e);
            }
        }
        try {
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(instance);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Cell 8 caches the bootstrapInit handle, converting and caching lookup failures the same way
     * bootstrapHandle does.
     */
    private static java.lang.invoke.MethodHandle bootstrapInitHandle() {
        Linkage link = Linkage.cells.get(8);
        if (link == null) {
            try {
                link = Linkage.keep(8,
                        MethodHandles.lookup().findStatic(
                                InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()),
                        null);
            } catch (ReflectiveOperationException e) {
                link = Linkage.keep(8, null, Linkage.failure(e));
            } catch (java.lang.LinkageError e) {
                link = Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * There are only three parameters because the initializing site passes no default handle and
     * no int.
     */
    private static MethodType bootstrapInitType() {
        java.lang.Class<?>[] parameterTypes = {
                java.lang.invoke.MethodHandles.Lookup.class,
                java.lang.String.class,
                java.lang.invoke.MethodType.class,
        };
        return java.lang.invoke.MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType initializingSiteType() {
        java.lang.Class<?>[] parameterTypes = {
                EditorInfo$InitialSurroundingText$1.class,
        };
        return java.lang.invoke.MethodType.methodType(Object.class, parameterTypes);
    }

    // Cache of lazily linked call sites and method handles, one cell per index.
    private static final class Linkage {
        /**
         * Nine cells cover indices 0 to 8, and each index is fixed to one handle or call site. A
         * null cell means that entry is not linked yet.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(9);
        final Object value;
        final java.lang.LinkageError error;
        Linkage(Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet installs an entry only into an empty cell and then returns whatever the
         * cell holds. If two threads race, both use the first stored entry, and the loser's value
         * or error is discarded.
         */
        static Linkage keep(int index, Object value, java.lang.LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }
        /**
         * Exactly one of the two fields is meaningful. A stored error is thrown again on every
         * call rather than retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }
        /**
         * arguments[2] is the requested site type, because every caller passes the lookup, name
         * and type first. For createFromParcel, the returned target must have exactly the type
         * (EditorInfo$InitialSurroundingText$1, Parcel)InitialSurroundingText. The
         * ClassCastException and WrongMethodTypeException thrown here are not Errors, so the catch
         * below wraps them in BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return value;
            } catch (java.lang.Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new java.lang.BootstrapMethodError(throwable);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                } else {
                    return MethodHandles.identity((java.lang.Class<?>) arguments[2])
                            .invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (java.lang.Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new java.lang.BootstrapMethodError(throwable);
            }
        }
        /**
         * Returns a LinkageError cause unchanged. Otherwise it maps the exception type to the
         * matching error and chains a cause: a NoSuchMethodException with no cause becomes a
         * NoSuchMethodError whose cause is that exception itself, and an unrecognised type becomes
         * an IncompatibleClassChangeError.
         */
        static java.lang.LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) e.getCause();
            }
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new java.lang.IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(e.getMessage());
            }
            error.initCause(e.getCause() == null ?  e : e.getCause());
            return error;
        }
        /**
         * The cast to T is erased at runtime, so any throwable, including a checked one, is
         * rethrown as is. The method never returns, and its RuntimeException return type lets
         * callers write throw in front of the call.
         */
        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable t) throws T {
            throw (T) t;
        }
    }

}
