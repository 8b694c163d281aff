/*
 * Supplies a TestNetworkManager by asking the connectivity service to start or return the test
 * network service, then wrapping the binder it hands back. The constructor and createService do
 * not run their bodies directly. Each goes through a call site built once by
 * InvokeDynamicSupport.bootstrap, which receives a handle to the private body and decides what the
 * call site targets. Construction first fills __robo_data__ through a separate bootstrapInit call
 * site, then dispatches the constructor body. Handles and call sites live in the seven Linkage
 * cells, each set at most once, and failed links are remembered there too.
 */
package android.app;

import android.content.Context;
import android.net.IConnectivityManager;
import android.net.ITestNetworkManager;
import android.net.TestNetworkManager;
import android.os.IBinder;
import android.os.RemoteException;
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
 * Gets a test network manager
 */
public class SystemServiceRegistry$20 extends SystemServiceRegistry.StaticApplicationContextServiceFetcher<TestNetworkManager>
        implements ShadowedObject {

    private void $$robo$$android_app_SystemServiceRegistry_20$__constructor__() {
    }

    /**
     * Body reached through the cell-3 call site: it resolves the connectivity binder, reuses b for
     * the binder returned by startOrGetTestNetworkService, and wraps that in ITestNetworkManager;
     * the context argument is not read.
     */
    private final TestNetworkManager $$robo$$android_app_SystemServiceRegistry_20$createService(android.content.Context context) throws ServiceManager.ServiceNotFoundException {
        IBinder b = ServiceManager.getServiceOrThrow(Context.CONNECTIVITY_SERVICE);
        IConnectivityManager service = IConnectivityManager.Stub.asInterface(b);
        try {
            b = service.startOrGetTestNetworkService();
        } catch (RemoteException e) {
            // A RemoteException from the connectivity call becomes ServiceNotFoundException for
            // TEST_NETWORK_SERVICE, so callers handle one checked exception whether the lookup or
            // the remote call fails.
            throw new ServiceManager.ServiceNotFoundException(Context.TEST_NETWORK_SERVICE);
        }

        ITestNetworkManager testService = ITestNetworkManager.Stub.asInterface(b);
        return new TestNetworkManager(testService);
    }

    private void __constructor__() {
        $$robo$$android_app_SystemServiceRegistry_20$__constructor__();
    }

    /**
     * $$robo$init runs before invokeConstructor so that __robo_data__ is already set when the
     * constructor body's call site is invoked.
     */
    SystemServiceRegistry$20() {
        $$robo$init();
        invokeConstructor(this);
    }

    @Override
    public TestNetworkManager createService(android.content.Context context) throws ServiceManager.ServiceNotFoundException {
        // Exceptions thrown by the call-site target, including the checked
        // ServiceNotFoundException, reach the caller unchanged via Linkage.pass.
        return invokeCreateService(this, context);
    }
    /**
     * Holds the object returned by the init call site for this instance; $$robo$getData returns
     * it.
     */
    public Object __robo_data__;

    @Override
    protected void $$robo$init() {
        // If the init call site returns null the field stays null, so the next call invokes the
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
     * Cell 0 caches the constructor call site; a LinkageError from linking is stored instead, and
     * every later construction rethrows that same error from linkage.get() without retrying.
     */
    private static void invokeConstructor(SystemServiceRegistry$20 receiver) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // The bootstrap arguments follow bootstrapType: lookup, name "__constructor__",
                // call type (SystemServiceRegistry$20)void, the body handle, and the int 0.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, null, error);
            }
        }
        // invokeExact requires an exact type match; as a statement with one receiver argument the
        // call has type (SystemServiceRegistry$20)void, the same type site() checked when linking.
        try {
            ((CallSite) linkage.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to InvokeDynamicSupport.bootstrap, shared by the constructor and
     * createService call sites, so the reflective lookup happens once.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure maps the reflective exception to the matching LinkageError, for example
                // NoSuchMethodException to NoSuchMethodError.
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
        return MethodType.methodType(void.class, new Class<?>[]{SystemServiceRegistry$20.class});
    }

    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial with this class as caller binds the private body without virtual
                // dispatch; the ()void type gains the receiver as first parameter, giving
                // (SystemServiceRegistry$20)void, identical to constructorType.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(SystemServiceRegistry$20.class, "$$robo$$android_app_SystemServiceRegistry_20$__constructor__", noArgsType(), SystemServiceRegistry$20.class), null);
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

    private static TestNetworkManager invokeCreateService(SystemServiceRegistry$20 receiver, android.content.Context context) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createService", createServiceType(), createServiceHandle(), 0), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, null, error);
            }
        }
        try {
            // The cast is part of the exact invocation type (SystemServiceRegistry$20,
            // Context)TestNetworkManager; without it invokeExact would see an Object return and
            // throw WrongMethodTypeException.
            return (TestNetworkManager) ((CallSite) linkage.get()).getTarget().invokeExact(receiver, context);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType createServiceType() {
        return MethodType.methodType(TestNetworkManager.class, new Class<?>[]{SystemServiceRegistry$20.class, android.content.Context.class});
    }

    private static MethodHandle createServiceHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                // (Context)TestNetworkManager plus the prepended receiver gives
                // (SystemServiceRegistry$20, Context)TestNetworkManager, matching
                // createServiceType as site() requires.
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(SystemServiceRegistry$20.class, "$$robo$$android_app_SystemServiceRegistry_20$createService", createServiceImplType(), SystemServiceRegistry$20.class), null);
            } catch (ReflectiveOperationException error) {
                linkage = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static MethodType createServiceImplType() {
        return MethodType.methodType(TestNetworkManager.class, new Class<?>[]{android.content.Context.class});
    }

    private static Object invokeInit(SystemServiceRegistry$20 receiver) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                // The init call site uses the three-argument bootstrapInit form: lookup, the name
                // "initializing" and type (SystemServiceRegistry$20)Object, with no body handle.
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
        return MethodType.methodType(Object.class, new Class<?>[]{SystemServiceRegistry$20.class});
    }

    private static final class Linkage {

        /**
         * Cell indexes: 0 constructor site, 1 bootstrap handle, 2 constructor body, 3
         * createService site, 4 createService body, 5 init site, 6 init bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        final Object value;

        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs only the first Linkage for a cell; a thread that loses the
            // race drops its own and returns the stored one, so all threads share one result.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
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
                // args[2] is the call type the caller passed; a site whose target has another type
                // is rejected here so it is never cached.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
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
            // A LinkageError cause is returned as is instead of being wrapped again.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // IncompatibleClassChangeError is the fallback when none of the three instanceof tests
            // below matches.
            LinkageError translated =
                    new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                translated = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                translated = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                translated = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original's cause when there is one, otherwise the
            // original exception itself.
            translated.initCause(error.getCause() == null ? error : error.getCause());
            return translated;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
