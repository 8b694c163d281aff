/*
 * A Parcelable.Creator for VibrationEffect.Composition.PrimitiveEffect that does not run its
 * constructor or creator bodies directly: each goes through a CallSite built by Robolectric's
 * InvokeDynamicSupport, which is given the private $$robo$$ method holding the body as a
 * MethodHandle. Linkage stores, in numbered cells, the bootstrap handles, the body handles and the
 * built call sites, or the LinkageError raised while resolving them. Each cell is resolved once,
 * and a stored failure is rethrown on every later call. Construction runs the initializing site
 * before the constructor site, so __robo_data__ is set before the constructor body is dispatched.
 */
package android.os;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class VibrationEffect$Composition$PrimitiveEffect$1
        implements
                Parcelable.Creator<VibrationEffect.Composition.PrimitiveEffect>,
                ShadowedObject {
    /**
     * Holds the object returned by the initializing call site; it is set by $$robo$init only while
     * still null and read back through $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Constructor body passed as the handle in cell 2; it has nothing to do.
     */
    private void $$robo$$android_os_VibrationEffect_Composition_PrimitiveEffect_1$__constructor__() {

    }

    private final VibrationEffect.Composition.PrimitiveEffect $$robo$$android_os_VibrationEffect_Composition_PrimitiveEffect_1$createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the parcel must hold an int, a float
                // and an int in that order; any other write order would pass values to the wrong
                // parameters.
                return new VibrationEffect.Composition.PrimitiveEffect(in.readInt(), in.readFloat(), in.readInt());
            }

    private final VibrationEffect.Composition.PrimitiveEffect[] $$robo$$android_os_VibrationEffect_Composition_PrimitiveEffect_1$newArray(int size) {
                // All entries start null; a negative size throws NegativeArraySizeException.
                return new VibrationEffect.Composition.PrimitiveEffect[size];
            }

    private void __constructor__() {
        $$robo$$android_os_VibrationEffect_Composition_PrimitiveEffect_1$__constructor__();
    }

    VibrationEffect$Composition$PrimitiveEffect$1() {
        // Must come first so the initializing site has run before the constructor site receives
        // this.
        $$robo$init();
        invokeConstructor(this);
    }

    @Override
    public VibrationEffect.Composition.PrimitiveEffect createFromParcel(Parcel parcel) {
        // Dispatches through the call site in cell 3 rather than running the parcel-reading body
        // here.
        return invokeCreateFromParcel(this, parcel);
    }

    @Override
    public VibrationEffect.Composition.PrimitiveEffect[] newArray(int i) {
        return invokeNewArray(this, i);
    }

    protected void $$robo$init() {
        // The null check keeps the first data object if $$robo$init is reached again.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Builds the constructor call site once in cell 0, passing the lookup, the name, the site type
     * (self)void, the body handle from cell 2 and a trailing 0 to the bootstrap.
     */
    private static void invokeConstructor(VibrationEffect$Composition$PrimitiveEffect$1 self) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        0,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "__constructor__",
                                constructorType(),
                                constructorHandle(),
                                0),
                        null);
            } catch (LinkageError error) {
                // A cached error rethrown by bootstrapHandle or constructorHandle is caught here
                // as well, so cell 0 then holds that error for good and linking is never retried.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            // pass never returns; the throw lets Java treat this path as ending.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves InvokeDynamicSupport.bootstrap once into cell 1; reflective failures become
     * LinkageErrors through failure so they can be cached and rethrown.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        1,
                        MethodHandles.lookup()
                                .findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * findStatic matches on exact type, so this must equal bootstrap's declared signature; its
     * five parameters line up with what site passes: lookup, name, site type, body handle and the
     * int 0.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {
            MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class
        };
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * The receiver is an explicit first parameter because the target is invoked with self as an
     * ordinary argument.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = {VibrationEffect$Composition$PrimitiveEffect$1.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as caller binds the private body without virtual dispatch and
     * prepends the receiver, giving the handle type (self)void.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        2,
                        MethodHandles.lookup()
                                .findSpecial(
                                        VibrationEffect$Composition$PrimitiveEffect$1.class,
                                        "$$robo$$android_os_VibrationEffect_Composition_PrimitiveEffect_1$__constructor__",
                                        noArgsType(),
                                        VibrationEffect$Composition$PrimitiveEffect$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * With the receiver prepended by findSpecial this becomes (self)void, matching
     * constructorType.
     */
    private static MethodType noArgsType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Same pattern as invokeConstructor, using cell 3 for the site and cell 4 for the body handle.
     */
    private static VibrationEffect.Composition.PrimitiveEffect invokeCreateFromParcel(
            VibrationEffect$Composition$PrimitiveEffect$1 self, Parcel parcel) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        3,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "createFromParcel",
                                createFromParcelSiteType(),
                                createFromParcelHandle(),
                                0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The cast makes the invokeExact call type return PrimitiveEffect, so it matches
            // createFromParcelSiteType; without it the return would be Object and the call would
            // throw WrongMethodTypeException.
            return (VibrationEffect.Composition.PrimitiveEffect) ((CallSite) linked.get()).getTarget()
                    .invokeExact(self, parcel);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createFromParcelSiteType() {
        Class<?>[] parameters = {VibrationEffect$Composition$PrimitiveEffect$1.class, Parcel.class};
        return MethodType.methodType(VibrationEffect.Composition.PrimitiveEffect.class, parameters);
    }

    private static MethodHandle createFromParcelHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        4,
                        MethodHandles.lookup()
                                .findSpecial(
                                        VibrationEffect$Composition$PrimitiveEffect$1.class,
                                        "$$robo$$android_os_VibrationEffect_Composition_PrimitiveEffect_1$createFromParcel",
                                        parcelType(),
                                        VibrationEffect$Composition$PrimitiveEffect$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * findSpecial prepends the receiver, giving (self, Parcel)PrimitiveEffect, equal to
     * createFromParcelSiteType.
     */
    private static MethodType parcelType() {
        Class<?>[] parameters = {Parcel.class};
        return MethodType.methodType(VibrationEffect.Composition.PrimitiveEffect.class, parameters);
    }

    /**
     * Same pattern, using cell 5 for the site and cell 6 for the body handle.
     */
    private static VibrationEffect.Composition.PrimitiveEffect[] invokeNewArray(
            VibrationEffect$Composition$PrimitiveEffect$1 self, int size) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        5,
                        Linkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "newArray",
                                newArraySiteType(),
                                newArrayHandle(),
                                0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (VibrationEffect.Composition.PrimitiveEffect[]) ((CallSite) linked.get()).getTarget()
                    .invokeExact(self, size);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType newArraySiteType() {
        Class<?>[] parameters = {VibrationEffect$Composition$PrimitiveEffect$1.class, int.class};
        return MethodType.methodType(VibrationEffect.Composition.PrimitiveEffect[].class, parameters);
    }

    private static MethodHandle newArrayHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        6,
                        MethodHandles.lookup()
                                .findSpecial(
                                        VibrationEffect$Composition$PrimitiveEffect$1.class,
                                        "$$robo$$android_os_VibrationEffect_Composition_PrimitiveEffect_1$newArray",
                                        intType(),
                                        VibrationEffect$Composition$PrimitiveEffect$1.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * With the receiver prepended this equals newArraySiteType.
     */
    private static MethodType intType() {
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(VibrationEffect.Composition.PrimitiveEffect[].class, parameters);
    }

    /**
     * Unlike the other sites, this uses bootstrapInit from cell 8 with only lookup, name and type:
     * no body handle and no trailing int.
     */
    private static Object invokeInitializing(VibrationEffect$Composition$PrimitiveEffect$1 self) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            // The Object cast fixes the call type at (self)Object, matching initSiteType.
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(8, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Three parameters, matching the three arguments site receives for the initializing call.
     */
    private static MethodType initBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initSiteType() {
        Class<?>[] parameters = {VibrationEffect$Composition$PrimitiveEffect$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Each instance holds either a resolved value or the LinkageError that resolving it raised;
     * cells are never cleared.
     */
    private static final class Linkage {
        /**
         * Nine cells, indexed 0 to 8, one per lazily resolved handle or call site used above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Installs only into an empty cell; if two threads resolve the same cell at once, the
            // first entry wins and both return it, so every caller sees one value or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Throws the same stored error instance on every call to a failed cell.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array, so arguments[2] is the site MethodType
                // given by the caller.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // A target whose type differs from the requested site type is rejected, since the
                // later invokeExact calls would fail on it.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unwrapped; one that is not a LinkageError also passes the
                // callers' catch and is not cached.
                throw error;
            } catch (Throwable thrown) {
                // Other throwables, including the ClassCastException and WrongMethodTypeException
                // above, become BootstrapMethodError, a LinkageError that callers cache.
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise IncompatibleClassChangeError is
            // the default, replaced below by the matching subclass for disjoint exception types,
            // so at most one replacement applies.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            // Example: a NoSuchMethodException with no cause yields a NoSuchMethodError whose
            // cause is that exception; a freshly built error has no cause yet, so initCause
            // succeeds.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable unchecked, without wrapping it.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The cast to T is unchecked after erasure, so nothing is checked here; T is inferred
            // as RuntimeException at callers, letting checked throwables escape undeclared.
            throw (T) thrown;
        }
    }
}
