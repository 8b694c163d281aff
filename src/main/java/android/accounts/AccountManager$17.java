/*
 * Runs an asynchronous account-manager request that asks the manager's service for an account of a
 * given type with given features, as an AmsTask subclass. doWork sends mResponse, the type, the
 * features and the context's op package name to that service. The constructor stores the manager,
 * type and features, runs the AmsTask constructor, fills per-instance data through
 * linkInitializing and then calls the linked constructor call site. doWork reaches the private
 * body through linkDoWork, whose call site comes from InvokeDynamicSupport.bootstrap. Linking uses
 * per-class static cells that keep the first result, including any linkage failure, which is then
 * rethrown on every use.
 */
package android.accounts;

import android.app.Activity;
import android.os.Handler;
import android.os.RemoteException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class AccountManager$17 extends AccountManager.AmsTask implements ShadowedObject {
    /**
     * Per-instance data from the initializing call site, set only while still null.
     */
    public Object __robo_data__;
    /**
     * The account type sent to the service by doWork.
     */
    String val$accountType;
    /**
     * The required features, sent to the service as given.
     */
    String[] val$features;
    /**
     * The enclosing manager, whose service and context doWork uses.
     */
    AccountManager this$0;

    /**
     * Private body bound by constructorHandle; it takes all six constructor arguments and its body
     * is empty.
     */
    private void $$robo$$android_accounts_AccountManager_17$__constructor__(AccountManager manager, Activity activity,
            Handler handler, AccountManagerCallback callback, String accountType, String[] features) {}

    /**
     * mResponse is inherited from AmsTask, so the service reports its result through that response
     * object; a RemoteException propagates to the caller of doWork.
     */
    private final void $$robo$$android_accounts_AccountManager_17$doWork() throws RemoteException {
        this$0.mService.getAccountByTypeAndFeatures(mResponse, val$accountType, val$features,
                this$0.mContext.getOpPackageName());
    }

    private void __constructor__(AccountManager manager, Activity activity, Handler handler,
            AccountManagerCallback callback, String accountType, String[] features) {
        $$robo$$android_accounts_AccountManager_17$__constructor__(manager, activity, handler, callback, accountType,
                features);
    }

    /**
     * The captured fields are assigned before the AmsTask constructor runs, and $$robo$init and
     * the constructor call site run after it.
     */
    AccountManager$17(AccountManager manager, Activity activity, Handler handler, AccountManagerCallback callback,
            String accountType, String[] features) {
        this$0 = manager;
        val$accountType = accountType;
        val$features = features;
        manager.super(activity, handler, callback);
        $$robo$init();
        linkConstructor(this, manager, activity, handler, callback, accountType, features);
    }

    @Override
    public void doWork() throws RemoteException {
        linkDoWork(this);
    }

    public AccountManager$17() {
        // The superclass is an inner class, so a manager without context or service encloses it.
        new AccountManager(null, null).super(null, null, null);
        $$robo$init();
    }

    /**
     * Overrides the superclass method, so any call of $$robo$init on this object lands here; the
     * null check keeps the first result.
     */
    @Override
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = linkInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links cell 0 on first use from the bootstrap handle, the name __constructor__,
     * constructorType, the body handle and 0. A LinkageError is cached, so each later construction
     * throws it again without relinking.
     */
    private static void linkConstructor(AccountManager$17 self, AccountManager manager, Activity activity, Handler handler,
            AccountManagerCallback callback, String accountType, String[] features) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // The seven arguments must have the static types listed in constructorType, or invokeExact
        // throws WrongMethodTypeException; target exceptions leave through Linkage.pass unchanged.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, manager, activity, handler, callback, accountType,
                    features);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 is shared by linkConstructor and linkDoWork; reflective failures are first mapped to
     * a LinkageError by Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The order is lookup, name, type, target handle and an int, which is how linkConstructor and
     * linkDoWork order their Linkage.site arguments.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Receiver followed by the six constructor arguments. This must match the invokeExact call in
     * linkConstructor type for type.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = {AccountManager$17.class, AccountManager.class, Activity.class, Handler.class,
                AccountManagerCallback.class, String.class, String[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial prepends the receiver to constructorImplType, so the resulting handle has exactly
     * constructorType, which Linkage.site checks.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(AccountManager$17.class,
                        "$$robo$$android_accounts_AccountManager_17$__constructor__", constructorImplType(), AccountManager$17.class),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorImplType() {
        Class<?>[] parameters = {AccountManager.class, Activity.class, Handler.class, AccountManagerCallback.class,
                String.class, String[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses the same scheme on cell 3 with doWorkType and the body handle from cell 4. A
     * RemoteException from the body leaves through Linkage.pass, matching the throws clause of
     * doWork.
     */
    private static void linkDoWork(AccountManager$17 self) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "doWork", doWorkType(), doWorkHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType doWorkType() {
        Class<?>[] parameters = {AccountManager$17.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as caller binds the private final doWork body without virtual
     * dispatch; adding the receiver gives exactly doWorkType.
     */
    private static MethodHandle doWorkHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(AccountManager$17.class, "$$robo$$android_accounts_AccountManager_17$doWork",
                        doWorkImplType(), AccountManager$17.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType doWorkImplType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 5 holds the initializing call site built by bootstrapInit. Its result becomes
     * __robo_data__, and a cached failure here makes construction fail.
     */
    private static Object linkInitializing(AccountManager$17 self) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initializingType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(self);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6 caches the InvokeDynamicSupport.bootstrapInit handle; only linkInitializing uses it.
     */
    private static MethodHandle initHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Only lookup, name and type, matching the three arguments linkInitializing passes to site.
     */
    private static MethodType initBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = {AccountManager$17.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /** Lazily linked call sites and method handles, each kept once per cell together with any linkage failure. */
    private static final class Linkage {
        /**
         * Seven slots, indexed 0 to 6, follow the same layout as the methods above, with doWork in
         * place of run; an unlinked slot is null.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored Linkage; later callers discard their own and
         * return the stored one.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached LinkageError is rethrown as the same instance each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the expected MethodType in every call here. A call site whose target
         * type differs is rejected, and any non-Error failure is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Rejects bootstraps without a leading Lookup and at least two parameters. It then
         * converts the bootstrap's result to the class in arguments[2] through an identity handle,
         * wrapping any non-Error failure.
         */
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

        /**
         * A LinkageError cause is returned directly. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their matching Error, and any
         * other type maps to IncompatibleClassChangeError, carrying the original cause or the
         * exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        // Rethrows any throwable without the compiler requiring it to be declared.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // The erased cast performs no check, so checked exceptions such as RemoteException
            // escape unchanged.
            throw (T) thrown;
        }
    }
}
