/*
 * Builds a task that asks the account manager's service to copy one account from one user to
 * another, then turns the service's reply bundle into a Boolean. The constructor, doWork and
 * bundleToResult do not run their bodies directly; each goes through a call site kept in
 * Linkage.cells. That site is created on first use by InvokeDynamicSupport and then reused by
 * every instance. The constructor stores the account and both users, runs the superclass
 * constructor, fills __robo_data__ and then invokes the linked constructor body. Slots 0 to 8 hold
 * four call sites, the three handles they wrap and the two bootstrap handles.
 */
package android.accounts;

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

public class AccountManager$11 extends AccountManager.Future2Task<Boolean> implements ShadowedObject {
    /**
     * Set by $$robo$init from linkInitializing. It stays null only until the first constructor
     * step after super.
     */
    public Object __robo_data__;
    /**
     * Account to copy, together with the source and target users; doWork sends both users as
     * integer identifiers.
     */
    Account account;
    UserHandle fromUser;
    UserHandle toUser;
    /**
     * Enclosing manager whose mService performs the copy.
     */
    AccountManager accountManager;

    /**
     * Empty body reached through the slot 0 call site after all fields and __robo_data__ are in
     * place.
     */
    private void $$robo$$android_accounts_AccountManager_11$__constructor__(AccountManager accountManager, Handler handler, AccountManagerCallback accountManagerCallback, Account account, UserHandle fromUser, UserHandle toUser) {
    }

    /**
     * Reached only through the slot 3 site. It hands the service the superclass's mResponse as the
     * reply channel, along with the account and both user identifiers; a RemoteException
     * propagates out of doWork unchanged.
     */
    private final void $$robo$$android_accounts_AccountManager_11$doWork() throws RemoteException {
        this.accountManager.mService.copyAccountToUser(this.mResponse, this.account, this.fromUser.getIdentifier(), this.toUser.getIdentifier());
    }

    /**
     * Reads the reply under the key "booleanResult". A bundle holding false for that key yields
     * Boolean.FALSE, not an error. A bundle that lacks the key throws an AuthenticatorException
     * with the message "no result in response".
     */
    private final Boolean $$robo$$android_accounts_AccountManager_11$bundleToResult(Bundle bundle) throws AuthenticatorException {
        if (bundle.containsKey("booleanResult")) {
            return Boolean.valueOf(bundle.getBoolean("booleanResult"));
        }
        throw new AuthenticatorException("no result in response");
    }

    /**
     * Forwards its six arguments unchanged to the empty body above.
     */
    private void __constructor__(AccountManager accountManager, Handler handler, AccountManagerCallback accountManagerCallback, Account account, UserHandle fromUser, UserHandle toUser) {
        $$robo$$android_accounts_AccountManager_11$__constructor__(accountManager, handler, accountManagerCallback, account, fromUser, toUser);
    }

    /**
     * The fields are stored before the superclass constructor runs, and __robo_data__ is filled
     * before linkConstructor, so the linked body sees an object with its data present.
     */
    AccountManager$11(AccountManager accountManager, Handler handler, AccountManagerCallback accountManagerCallback, Account account, UserHandle fromUser, UserHandle toUser) {
        this.accountManager = accountManager;

        this.account = account;
        this.fromUser = fromUser;
        this.toUser = toUser;
        // The qualified super call makes accountManager the enclosing instance of the inner
        // Future2Task superclass; this task takes no activity, only a handler and a callback.
        accountManager.super(handler, accountManagerCallback);
        $$robo$init();
        linkConstructor(this, accountManager, handler, accountManagerCallback, account, fromUser, toUser);
    }

    /**
     * Each call goes through the slot 3 site, which the first call builds.
     */
    @Override
    public void doWork() throws RemoteException {
        linkDoWork(this);
    }

    /**
     * Goes through the slot 5 site. An AuthenticatorException from the body reaches the caller as
     * the same exception because pass rethrows it unchanged.
     */
    @Override
    public Boolean bundleToResult(Bundle bundle) throws AuthenticatorException {
        return linkBundleToResult(this, bundle);
    }

    /**
     * Sets up only the superclass, with null handler and callback, and __robo_data__; the account
     * and the users stay null and linkConstructor is not called.
     */
    public AccountManager$11() {
        // The superclass is an inner class, so a manager without context or service encloses it.
        new AccountManager(null, null).super(null, null);
        $$robo$init();
    }

    /**
     * A repeated call leaves the existing data alone instead of calling linkInitializing again.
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
     * Slot 0 holds the constructor site. On first use this asks the slot 1 bootstrap for a site
     * named __constructor__ of constructorType, passing the slot 2 handle and 0 for the int
     * parameter. A LinkageError raised while linking is stored and rethrown by every later call.
     * If two threads link at the same time, keep retains only the first result.
     */
    private static void linkConstructor(AccountManager$11 target, AccountManager manager, Handler handler, AccountManagerCallback callback, Account account, UserHandle fromUser, UserHandle toUser) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError linkage) {
                linked = Linkage.keep(0, null, linkage);
            }
        }
        // The seven arguments must have exactly the static types in constructorType for
        // invokeExact to accept them.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(target, manager, handler, callback, account, fromUser, toUser);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle to InvokeDynamicSupport.bootstrap, or the LinkageError from looking
     * it up. All three linked sites here share this one handle.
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
     * Bootstrap shape: lookup, name, requested type, implementation handle and an int, returning a
     * CallSite; the arguments to Linkage.site follow this order.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE});
    }

    /**
     * Receiver first, then the six constructor arguments, returning void; site requires the built
     * site's target to have exactly this type.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{AccountManager$11.class, AccountManager.class, Handler.class, AccountManagerCallback.class, Account.class, UserHandle.class, UserHandle.class});
    }

    /**
     * findSpecial binds the private body of this class without virtual dispatch, and the handle
     * gains the receiver as its first parameter, so its type equals constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(AccountManager$11.class, "$$robo$$android_accounts_AccountManager_11$__constructor__", constructorImplType(), AccountManager$11.class), null);
            } catch (ReflectiveOperationException reflective) {
                linked = Linkage.keep(2, null, Linkage.failure(reflective));
            } catch (LinkageError linkage) {
                linked = Linkage.keep(2, null, linkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorImplType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{AccountManager.class, Handler.class, AccountManagerCallback.class, Account.class, UserHandle.class, UserHandle.class});
    }

    /**
     * Same steps as linkConstructor, using slot 3 for the site and slot 4 for the handle to the
     * private doWork body.
     */
    private static void linkDoWork(AccountManager$11 target) {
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
        return MethodType.methodType(Void.TYPE, new Class<?>[]{AccountManager$11.class});
    }

    private static MethodHandle doWorkHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(AccountManager$11.class, "$$robo$$android_accounts_AccountManager_11$doWork", doWorkImplType(), AccountManager$11.class), null);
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
     * Slot 5 caches the site named bundleToResult, which wraps the slot 6 handle. The (Boolean)
     * cast makes the symbolic return type of invokeExact equal the Boolean return in
     * bundleToResultType, which it must match exactly.
     */
    private static Boolean linkBundleToResult(AccountManager$11 target, Bundle bundle) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "bundleToResult", bundleToResultType(), bundleToResultHandle(), 0), null);
            } catch (LinkageError linkage) {
                linked = Linkage.keep(5, null, linkage);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(target, bundle);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * The receiver comes first, followed by the bundle, and the result is a Boolean; the private
     * body's Boolean return keeps the handle type equal to this.
     */
    private static MethodType bundleToResultType() {
        return MethodType.methodType(Boolean.class, new Class<?>[]{AccountManager$11.class, Bundle.class});
    }

    /**
     * Binds the private body that reads "booleanResult", and caches the handle or the lookup error
     * in slot 6.
     */
    private static MethodHandle bundleToResultHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(AccountManager$11.class, "$$robo$$android_accounts_AccountManager_11$bundleToResult", bundleToResultImplType(), AccountManager$11.class), null);
            } catch (ReflectiveOperationException reflective) {
                linked = Linkage.keep(6, null, Linkage.failure(reflective));
            } catch (LinkageError linkage) {
                linked = Linkage.keep(6, null, linkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bundleToResultImplType() {
        return MethodType.methodType(Boolean.class, new Class<?>[]{Bundle.class});
    }

    /**
     * Slot 7 holds the site built by the bootstrapInit handle from slot 8 from the lookup, the
     * name and initializingType only; no implementation handle is passed.
     */
    private static Object linkInitializing(AccountManager$11 target) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initializingType()), null);
            } catch (LinkageError linkage) {
                linked = Linkage.keep(7, null, linkage);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * Looks up bootstrapInit with the three-parameter initBootstrapType and caches the handle or
     * the error in slot 8.
     */
    private static MethodHandle initHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                linked = Linkage.keep(8, null, Linkage.failure(reflective));
            } catch (LinkageError linkage) {
                linked = Linkage.keep(8, null, linkage);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType initializingType() {
        return MethodType.methodType(Object.class, new Class<?>[]{AccountManager$11.class});
    }

    /**
     * Each of the nine slots holds one final result, either a value or the error from linking it,
     * and a stored entry is never replaced.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only an empty slot is written. The return value is whatever the slot holds afterwards,
         * so concurrent callers all continue with the first stored entry.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown on every call, so a failed link is not retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals args[2], the requested
         * type; otherwise this throws ClassCastException or WrongMethodTypeException. Errors
         * propagate as they are, and any other throwable is wrapped in a BootstrapMethodError.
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
         * Converts a lookup failure to a LinkageError: an existing LinkageError cause is returned
         * directly, and otherwise the exception type selects the error. An IllegalAccessException
         * with no cause, for example, becomes an IllegalAccessError with its message, and that
         * exception becomes the error's cause.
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
         * Rethrows t as it is, including checked exceptions, since the cast to T is erased.
         * Callers write throw pass(t) so the statement ends the path.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
