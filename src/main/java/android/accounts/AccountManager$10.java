/*
 * Builds an account-manager task that, when run, asks the manager's service to add an account for
 * a given user. The constructor body, the doWork body and the per-instance data setup are not
 * called directly: each is reached through a method-handle call site. The public constructor
 * stores its arguments, runs the superclass constructor, fills __robo_data__ through
 * linkInitializing, and then calls linkConstructor; doWork forwards to linkDoWork. Each link
 * method reads a slot in the shared Linkage.cells array and builds its call site through
 * InvokeDynamicSupport on first use. Later calls reuse whatever the slot holds, or rethrow the
 * failure stored there. Slots 0 to 6 hold three call sites, the two handles they wrap and the two
 * bootstrap handles.
 */
package android.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class AccountManager$10 extends AccountManager.AmsTask implements ShadowedObject {
    /**
     * Per-instance data returned by linkInitializing. It is null until $$robo$init runs and is
     * then set only once, because $$robo$init skips the call when the field is already filled.
     */
    public Object __robo_data__;

    /**
     * Request arguments kept for doWork, which passes them to addAccountAsUser; callerActivity
     * reaches the service only as a flag saying whether it was non-null.
     */
    String accountType;
    String authTokenType;
    String[] requiredFeatures;
    Activity callerActivity;
    Bundle optionsIn;
    UserHandle userHandle;
    /**
     * Enclosing manager whose mService receives the request in doWork.
     */
    AccountManager accountManager;

    /**
     * Empty body that constructorHandle binds to and the slot 0 call site targets, so anything
     * added here runs after the fields, the superclass and __robo_data__ are set up.
     */
    private void $$robo$$android_accounts_AccountManager_10$__constructor__(AccountManager accountManager, Activity activity, Handler handler, AccountManagerCallback accountManagerCallback, String accountType, String authTokenType, String[] requiredFeatures, Activity callerActivity, Bundle optionsIn, UserHandle userHandle) {
    }

    /**
     * Runs only through the call site in slot 3. It sends the superclass's mResponse so the
     * service has somewhere to report back, and converts userHandle to its integer identifier; a
     * RemoteException from the service leaves doWork unchanged by way of Linkage.pass.
     */
    private final void $$robo$$android_accounts_AccountManager_10$doWork() throws RemoteException {
        this.accountManager.mService.addAccountAsUser(this.mResponse, this.accountType, this.authTokenType, this.requiredFeatures, this.callerActivity != null, this.optionsIn, this.userHandle.getIdentifier());
    }

    /**
     * Passes its arguments straight to the empty body above.
     */
    private void __constructor__(AccountManager accountManager, Activity activity, Handler handler, AccountManagerCallback accountManagerCallback, String accountType, String authTokenType, String[] requiredFeatures, Activity callerActivity, Bundle optionsIn, UserHandle userHandle) {
        $$robo$$android_accounts_AccountManager_10$__constructor__(accountManager, activity, handler, accountManagerCallback, accountType, authTokenType, requiredFeatures, callerActivity, optionsIn, userHandle);
    }

    /**
     * Order matters: the fields are stored first, the superclass then gets the activity, handler
     * and callback, __robo_data__ is filled next, and linkConstructor runs last, so the linked
     * body sees a fully built object that already has its data.
     */
    AccountManager$10(AccountManager accountManager, Activity activity, Handler handler, AccountManagerCallback accountManagerCallback, String accountType, String authTokenType, String[] requiredFeatures, Activity callerActivity, Bundle optionsIn, UserHandle userHandle) {
        this.accountManager = accountManager;

        this.accountType = accountType;
        this.authTokenType = authTokenType;
        this.requiredFeatures = requiredFeatures;
        this.callerActivity = callerActivity;
        this.optionsIn = optionsIn;
        this.userHandle = userHandle;
        // The qualified super call makes accountManager the enclosing instance of the inner
        // AmsTask superclass.
        accountManager.super(activity, handler, accountManagerCallback);
        $$robo$init();
        linkConstructor(this, accountManager, activity, handler, accountManagerCallback, accountType, authTokenType, requiredFeatures, callerActivity, optionsIn, userHandle);
    }

    /**
     * Overrides the superclass work step. Every call goes through the call site in slot 3, which
     * the first call creates.
     */
    @Override
    public void doWork() throws RemoteException {
        linkDoWork(this);
    }

    /**
     * Leaves every request field null and sets up only the superclass and __robo_data__;
     * linkConstructor is not called here.
     */
    public AccountManager$10() {
        // The superclass is an inner class, so a manager without context or service encloses it.
        new AccountManager(null, null).super(null, null, null);
        $$robo$init();
    }

    /**
     * The null check makes a second call keep the existing data rather than call linkInitializing
     * again.
     */
    @Override
    protected void $$robo$init() {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = linkInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Slot 0 holds the constructor call site. On first use this asks the bootstrap handle from
     * slot 1 for a site named __constructor__ of constructorType, passing the slot 2 handle and 0
     * for the bootstrap's int parameter. A LinkageError raised during linking is stored, so later
     * calls rethrow it instead of retrying. Two threads may both link at once, but keep stores
     * only the first result, and both threads then use it.
     */
    private static void linkConstructor(AccountManager$10 target, AccountManager manager, Activity activity, Handler handler, AccountManagerCallback callback, String accountType, String authTokenType, String[] requiredFeatures, Activity callerActivity, Bundle options, UserHandle user) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError linkage) {
                linked = Linkage.keep(0, null, linkage);
            }
        }
        // invokeExact needs the static argument types to equal constructorType, and Linkage.site
        // has already checked that the site's target has that type. Whatever the target throws is
        // rethrown unchanged through pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, manager, activity, handler, callback, accountType, authTokenType, requiredFeatures, callerActivity, options, user);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches a handle to the static InvokeDynamicSupport.bootstrap with bootstrapType. A
     * failed lookup is converted to a LinkageError by failure and cached, so each later caller
     * gets that same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                linked = Linkage.keep(1, null, Linkage.failure(reflective));
            } catch (LinkageError linkage) {
                linked = Linkage.keep(1, null, linkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Shape expected of the bootstrap: lookup, name, requested type, implementation handle and an
     * int, returning a CallSite. The five arguments given to Linkage.site follow this order.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE});
    }

    /**
     * Requested site type: the receiver first, then the ten constructor arguments, returning void.
     * It must equal the bound handle's type, because site rejects a target of any other type.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{AccountManager$10.class, AccountManager.class, Activity.class, Handler.class, AccountManagerCallback.class, String.class, String.class, String[].class, Activity.class, Bundle.class, UserHandle.class});
    }

    /**
     * findSpecial with this class as the caller binds straight to the private body, with no
     * virtual dispatch. The resulting handle takes the receiver as an added first parameter, which
     * is why constructorType lists AccountManager$10 ahead of the parameters of
     * constructorImplType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(AccountManager$10.class, "$$robo$$android_accounts_AccountManager_10$__constructor__", constructorImplType(), AccountManager$10.class), null);
            } catch (ReflectiveOperationException reflective) {
                linked = Linkage.keep(2, null, Linkage.failure(reflective));
            } catch (LinkageError linkage) {
                linked = Linkage.keep(2, null, linkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorImplType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{AccountManager.class, Activity.class, Handler.class, AccountManagerCallback.class, String.class, String.class, String[].class, Activity.class, Bundle.class, UserHandle.class});
    }

    /**
     * Follows the same pattern as linkConstructor, using slot 3 for the site and slot 4 for the
     * wrapped handle; the site named doWork has type (AccountManager$10)void.
     */
    private static void linkDoWork(AccountManager$10 target) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "doWork", doWorkType(), doWorkHandle(), 0), null);
            } catch (LinkageError linkage) {
                linked = Linkage.keep(3, null, linkage);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType doWorkType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{AccountManager$10.class});
    }

    /**
     * Binds the private doWork body in the same way constructorHandle binds the constructor body;
     * a lookup failure is cached in slot 4.
     */
    private static MethodHandle doWorkHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(AccountManager$10.class, "$$robo$$android_accounts_AccountManager_10$doWork", doWorkImplType(), AccountManager$10.class), null);
            } catch (ReflectiveOperationException reflective) {
                linked = Linkage.keep(4, null, Linkage.failure(reflective));
            } catch (LinkageError linkage) {
                linked = Linkage.keep(4, null, linkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType doWorkImplType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[0]);
    }

    /**
     * Slot 5 holds a site built by the bootstrapInit handle from slot 6, which receives only the
     * lookup, the name and the type, with no implementation handle. The (Object) cast makes the
     * invokeExact return type match initializingType.
     */
    private static Object linkInitializing(AccountManager$10 target) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (LinkageError linkage) {
                linked = Linkage.keep(5, null, linkage);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Works like bootstrapHandle but looks up bootstrapInit with the three-parameter
     * initBootstrapType, and caches the result or error in slot 6.
     */
    private static MethodHandle initHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                linked = Linkage.keep(6, null, Linkage.failure(reflective));
            } catch (LinkageError linkage) {
                linked = Linkage.keep(6, null, linkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType initializingType() {
        return MethodType.methodType(Object.class, new Class<?>[]{AccountManager$10.class});
    }

    /**
     * Each slot holds one immutable result: either a linked value or the LinkageError raised while
     * linking it. An entry is never replaced once stored.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet writes only into an empty slot, and the method returns whatever the slot
         * holds afterwards, so a caller that loses a race gets the winner's entry and its own is
         * dropped.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a link that failed once keeps failing the
         * same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle and checks that it returns a CallSite whose target type equals
         * args[2], the requested type. Errors pass through as they are; any other throwable, such
         * as a checked exception from the bootstrap, is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object... args) {
            try {
                Object result = methodHandle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle indy, Object... args) {
            try {
                if (indy.type().parameterCount() < 2 || indy.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(indy.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. For example, a
         * NoSuchMethodException with no cause yields a NoSuchMethodError with the same message,
         * and that exception becomes its cause.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflective.getMessage());
            }
            error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return error;
        }

        /**
         * Throws t unchanged, whether checked or not, because the cast to the type variable T is
         * erased and does nothing at run time. The RuntimeException return type only lets callers
         * write throw pass(t) where a statement must end the path.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
