/*
 * Rebuilds ResolverOptionsParcel objects from a Parcel and creates arrays of them, serving as the
 * creator that ResolverOptionsParcel assigns to CREATOR. The constructor, createFromParcel and
 * newArray each hand off to a lazily linked call site, and the private $$robo$$ methods hold the
 * behaviour. createFromParcel makes a new ResolverOptionsParcel and lets it read its own fields;
 * newArray allocates an array of nulls. cell links call sites, bootstrap handles and target
 * handles once per index and caches them, along with any linkage error, in a nested Linkage table.
 * That table is separate from the one in ResolverOptionsParcel.
 */
package android.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ResolverOptionsParcelCreator implements Parcelable.Creator<ResolverOptionsParcel>, ShadowedObject {
    /**
     * Set once by $$robo$init from the initializing call site and returned by $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * Package-private, so only code in android.net, such as ResolverOptionsParcel's static
     * initializer, can construct it.
     */
    ResolverOptionsParcelCreator() {
        // Must run before linkConstructor so that __robo_data__ is in place when the constructor
        // call site receives this instance.
        $$robo$init();
        linkConstructor(this);
    }
    @Override
            public ResolverOptionsParcel createFromParcel(Parcel parcel) {
                // Dispatches through cell 3 to the private createFromParcel body.
                return linkCreateFromParcel(this, parcel);
            }
    @Override
            public ResolverOptionsParcel[] newArray(int i) {
                return linkNewArray(this, i);
            }
    /**
     * Empty body; the creator keeps no state besides __robo_data__.
     */
    private void $$robo$$android_net_ResolverOptionsParcel_1$__constructor__() {
        }
    private final ResolverOptionsParcel $$robo$$android_net_ResolverOptionsParcel_1$createFromParcel(Parcel _aidl_source) {
        // The public constructor leaves hosts empty and tcMode at 0, and any field the stream does
        // not cover keeps that value. readFromParcel then moves the source position past the
        // object's size-prefixed data, unless the stored size is negative.
        ResolverOptionsParcel _aidl_out = new ResolverOptionsParcel();
        _aidl_out.readFromParcel(_aidl_source);
        return _aidl_out;
    }
    private final ResolverOptionsParcel[] $$robo$$android_net_ResolverOptionsParcel_1$newArray(int _aidl_size) {
        // Every element starts as null; a negative size throws NegativeArraySizeException.
        return new ResolverOptionsParcel[_aidl_size];
    }
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            // Only a null field is filled, so later calls keep the first value.
            __robo_data__ = linkInitializing(this);
        }
    }
    public Object $$robo$getData() {
        return __robo_data__;
    }
    private static void linkConstructor(ResolverOptionsParcelCreator that) {
        Linkage linked = cell(0);
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(that);
        } catch (Throwable t) {
            // Any Throwable from the target escapes unchanged through Linkage.pass.
            throw Linkage.pass(t);
        }
    }
    private static MethodHandle bootstrapHandle() {
        return (MethodHandle) cell(1).get();
    }
    private static MethodType bootstrapType() {
        // The type cell 1 looks up: lookup, name, site type, target handle and an int, returning a
        // CallSite.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
    }
    private static MethodType constructorType() {
        return MethodType.methodType(void.class, ResolverOptionsParcelCreator.class);
    }
    private static MethodHandle constructorHandle() {
        return (MethodHandle) cell(2).get();
    }
    private static MethodType voidNoArgsType() {
        return MethodType.methodType(void.class);
    }
    private static ResolverOptionsParcel linkCreateFromParcel(ResolverOptionsParcelCreator that, Parcel parcel) {
        Linkage linked = cell(3);
        try {
            // The cast matches the site's return type exactly, as invokeExact requires.
            return (ResolverOptionsParcel)((CallSite)linked.get()).getTarget().invokeExact(that, parcel);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType createFromParcelSiteType() {
        // The receiver is the first parameter here. createFromParcelType leaves it out because the
        // handle from findSpecial already takes the receiver.
        return MethodType.methodType(ResolverOptionsParcel.class, ResolverOptionsParcelCreator.class, Parcel.class);
    }
    private static MethodHandle createFromParcelHandle() {
        return (MethodHandle) cell(4).get();
    }
    private static MethodType createFromParcelType() {
        return MethodType.methodType(ResolverOptionsParcel.class, Parcel.class);
    }
    private static ResolverOptionsParcel[] linkNewArray(ResolverOptionsParcelCreator that, int i) {
        Linkage linked = cell(5);
        try {
            // The same exact-type cast is needed for the array result.
            return (ResolverOptionsParcel[])((CallSite)linked.get()).getTarget().invokeExact(that, i);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType newArraySiteType() {
        return MethodType.methodType(ResolverOptionsParcel[].class, ResolverOptionsParcelCreator.class, int.class);
    }
    private static MethodHandle newArrayHandle() {
        return (MethodHandle) cell(6).get();
    }
    private static MethodType newArrayType() {
        return MethodType.methodType(ResolverOptionsParcel[].class, int.class);
    }
    private static Object linkInitializing(ResolverOptionsParcelCreator that) {
        // Cell 7 is linked through initBootstrapHandle in cell 8, and the site it builds takes no
        // target handle.
        Linkage linked = cell(7);
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(that);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodHandle initBootstrapHandle() {
        return (MethodHandle) cell(8).get();
    }
    private static MethodType bootstrapInitType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    private static MethodType initializingSiteType() {
        return MethodType.methodType(Object.class, ResolverOptionsParcelCreator.class);
    }
    private void __constructor__() {
        $$robo$$android_net_ResolverOptionsParcel_1$__constructor__();
    }
    /**
     * Each entry in cells holds either a linked value or a LinkageError, and it is fixed once
     * stored.
     */
    private static final class Linkage {
        /**
         * The length must cover indices 0 to 8 that cell handles; a new site needs a larger array.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(9);
        private final Object value;
        private final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int index, Object value, LinkageError error) {
            // Only the first Linkage stored for an index survives. A thread that lost the race
            // returns the stored entry, so all callers agree on one value or error.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }
        Object get() {
            // A cached error is thrown again on each call; no link is retried.
            if (error == null) {
                return value;
            }
            throw error;
        }
        /**
         * Index 2 of the arguments is the expected site type. A result that is not a CallSite, or
         * whose target type differs, ends up wrapped in a BootstrapMethodError, while Errors pass
         * through unwrapped.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // This also wraps the two exceptions thrown above, so cell caches them as a
                // LinkageError.
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Checks that the bootstrap takes at least two parameters, the first a Lookup. It then
         * casts the bootstrap's result to the class at index 2 through an identity handle,
         * wrapping any failure in a BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Reflective failures map to IllegalAccessError, NoSuchMethodError, NoSuchFieldError or,
         * otherwise, IncompatibleClassChangeError. A cause that is already a LinkageError is
         * returned directly.
         */
        static LinkageError failure(ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) {
                return (LinkageError)source.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(source.getMessage());
            if (source instanceof IllegalAccessException) {
                error = new IllegalAccessError(source.getMessage());
            }
            if (source instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(source.getMessage());
            }
            if (source instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(source.getMessage());
            }
            // Uses the source's cause when present, else the source, as the cause of the new
            // error.
            error.initCause(source.getCause() == null ? source : source.getCause());
            return error;
        }
        @SuppressWarnings(value = "unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    // Links the call site or method handle of the given cell once and caches the result or the linkage error.
    private static Linkage cell(int index) {
        // Indices outside 0 to 8 fail here with IndexOutOfBoundsException.
        Linkage linked = Linkage.cells.get(index);
        if (linked != null) {
            return linked;
        }
        try {
            switch (index) {
            case 0:
                // Linking this site first pulls in cell 1 and cell 2. A LinkageError cached there
                // is thrown by get, caught below and cached under index 0 as well.
                return Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            case 1:
                return Linkage.keep(index, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            case 2:
                // findSpecial with this class as caller yields a direct handle to the private
                // body, taking the receiver as its first argument.
                return Linkage.keep(index, MethodHandles.lookup().findSpecial(ResolverOptionsParcelCreator.class, "$$robo$$android_net_ResolverOptionsParcel_1$__constructor__", voidNoArgsType(), ResolverOptionsParcelCreator.class), null);
            case 3:
                return Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createFromParcel", createFromParcelSiteType(), createFromParcelHandle(), 0), null);
            case 4:
                return Linkage.keep(index, MethodHandles.lookup().findSpecial(ResolverOptionsParcelCreator.class, "$$robo$$android_net_ResolverOptionsParcel_1$createFromParcel", createFromParcelType(), ResolverOptionsParcelCreator.class), null);
            case 5:
                return Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "newArray", newArraySiteType(), newArrayHandle(), 0), null);
            case 6:
                return Linkage.keep(index, MethodHandles.lookup().findSpecial(ResolverOptionsParcelCreator.class, "$$robo$$android_net_ResolverOptionsParcel_1$newArray", newArrayType(), ResolverOptionsParcelCreator.class), null);
            case 7:
                return Linkage.keep(index, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initializingSiteType()), null);
            case 8:
                return Linkage.keep(index, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            default:
                throw new AssertionError();
            }
        } catch (ReflectiveOperationException e) {
            // The reflective failure is converted to a LinkageError and cached, so every later
            // call for this index throws it.
            return Linkage.keep(index, null, Linkage.failure(e));
        } catch (LinkageError e) {
            return Linkage.keep(index, null, e);
        }
    }
}
