/*
 * Builds a PowerManager from two system binders, the power and thermal services, together with the
 * context's outer context and its main-thread handler. The constructor and createService each run
 * their bodies through a call site produced once by InvokeDynamicSupport.bootstrap, which is given
 * a handle to the private body and chooses the call site's target. Before the constructor body is
 * dispatched, __robo_data__ is filled through a bootstrapInit call site. All handles and call
 * sites are kept in seven Linkage cells that are set at most once and that also keep linking
 * failures.
 */
package android.app;

import android.content.Context;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.IThermalService;
import android.os.PowerManager;
import android.os.ServiceManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Extends CachedServiceFetcher, so createService receives the ContextImpl itself rather than a
 * plain Context.
 */
public class SystemServiceRegistry$38 extends SystemServiceRegistry.CachedServiceFetcher<PowerManager>
        implements ShadowedObject {

    private void $$robo$$android_app_SystemServiceRegistry_38$__constructor__() {
    }

    /**
     * Both binders are resolved before anything is built; if either lookup throws
     * ServiceNotFoundException, no PowerManager is created.
     */
    private final PowerManager $$robo$$android_app_SystemServiceRegistry_38$createService(ContextImpl ctx) throws ServiceManager.ServiceNotFoundException {
        IBinder b = ServiceManager.getServiceOrThrow(Context.POWER_SERVICE);
        IPowerManager service = IPowerManager.Stub.asInterface(b);
        b = ServiceManager.getServiceOrThrow(Context.THERMAL_SERVICE);
        IThermalService thermalService = IThermalService.Stub.asInterface(b);
        // ctx must already have mMainThread set, because its handler is read here; the manager
        // gets ctx.getOuterContext() rather than ctx.
        return new PowerManager(ctx.getOuterContext(),
                service, thermalService, ctx.mMainThread.getHandler());
    }

    private void __constructor__() {
        $$robo$$android_app_SystemServiceRegistry_38$__constructor__();
    }

    /**
     * The init call site must run first so that __robo_data__ exists when invokeConstructor
     * dispatches the constructor body.
     */
    SystemServiceRegistry$38() {
        $$robo$init();
        invokeConstructor(this);
    }

    @Override
    public PowerManager createService(ContextImpl impl) throws ServiceManager.ServiceNotFoundException {
        // ServiceNotFoundException from the target reaches the caller unchanged through
        // Linkage.pass, although invokeCreateService declares no checked exceptions.
        return invokeCreateService(this, impl);
    }
    public Object __robo_data__;

    @Override
    protected void $$robo$init() {
        // A null result from the init call site leaves the field null, so a later call tries the
        // init call site again.
        if (__robo_data__ == null) {
            __robo_data__ = invokeInit(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Cell 0 stores the linked constructor call site or the LinkageError from linking it; in the
     * error case every later construction rethrows that cached error.
     */
    private static void invokeConstructor(SystemServiceRegistry$38 receiver) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The arguments match bootstrapType: lookup, "__constructor__", type
                // (SystemServiceRegistry$38)void, the body handle, and the int 0.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        // Called as a statement with one receiver argument, invokeExact has type
        // (SystemServiceRegistry$38)void, which site() verified against the target at link time.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the InvokeDynamicSupport.bootstrap handle, used by both the constructor and
     * createService call sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
    }

    private static MethodType constructorType() {
        return MethodType.methodType(void.class, new Class<?>[]{SystemServiceRegistry$38.class});
    }

    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial with this class as caller reaches the private body without virtual
                // dispatch; ()void with the receiver prepended becomes
                // (SystemServiceRegistry$38)void, equal to constructorType.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(SystemServiceRegistry$38.class, "$$robo$$android_app_SystemServiceRegistry_38$__constructor__", noArgsType(), SystemServiceRegistry$38.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType noArgsType() {
        return MethodType.methodType(void.class, new Class<?>[]{});
    }

    private static PowerManager invokeCreateService(SystemServiceRegistry$38 receiver, ContextImpl impl) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createService", createServiceType(), createServiceHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            // The PowerManager cast fixes the exact type (SystemServiceRegistry$38,
            // ContextImpl)PowerManager; a different return type would make invokeExact throw
            // WrongMethodTypeException.
            return (PowerManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, impl);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createServiceType() {
        return MethodType.methodType(PowerManager.class, new Class<?>[]{SystemServiceRegistry$38.class, ContextImpl.class});
    }

    private static MethodHandle createServiceHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                // (ContextImpl)PowerManager plus the receiver becomes (SystemServiceRegistry$38,
                // ContextImpl)PowerManager, matching createServiceType.
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(SystemServiceRegistry$38.class, "$$robo$$android_app_SystemServiceRegistry_38$createService", createServiceImplType(), SystemServiceRegistry$38.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType createServiceImplType() {
        return MethodType.methodType(PowerManager.class, new Class<?>[]{ContextImpl.class});
    }

    private static Object invokeInit(SystemServiceRegistry$38 receiver) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                // bootstrapInit takes only lookup, name and type; here the type is
                // (SystemServiceRegistry$38)Object, matching the cast in the invokeExact call
                // below.
                linkage = Linkage.keep(5, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType initType() {
        return MethodType.methodType(Object.class, new Class<?>[]{SystemServiceRegistry$38.class});
    }

    private static final class Linkage {

        /**
         * Cell layout: 0 constructor site, 1 bootstrap handle, 2 constructor body, 3 createService
         * site, 4 createService body, 5 init site, 6 init bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first Linkage stored in a cell survives; racing threads each read back that
            // one, whether it holds a value or an error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached linking error is thrown again on every use, so a failed link is never
            // retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the expected call type; a target of another type fails here with
                // WrongMethodTypeException, which is an Error and is rethrown as is.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                // Non-Error throwables are wrapped in BootstrapMethodError, a LinkageError, so the
                // caller's catch stores them in the cell.
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            // If the reflective exception already wraps a LinkageError, that error is used
            // directly.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError translated =
                    new IncompatibleClassChangeError(error.getMessage());
            // These exception types are separate classes, so at most one test matches; otherwise
            // IncompatibleClassChangeError stays.
            if (error instanceof IllegalAccessException) {
                translated = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                translated = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                translated = new NoSuchFieldError(error.getMessage());
            }
            // The cause chain keeps the deepest available detail: the original's cause if present,
            // else the original.
            translated.initCause(error.getCause() == null ? error : error.getCause());
            return translated;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
