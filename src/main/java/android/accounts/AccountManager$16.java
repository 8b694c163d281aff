/*
 * Delivers a snapshot of accounts to one accounts-updated listener, as a Runnable that filters the
 * accounts by the types that listener registered for. The constructor first stores the enclosing
 * manager, the listener and the array. It then fills per-instance data through linkInitializing
 * and invokes the constructor call site, whose handle points at the private, empty constructor
 * body. run goes through linkRun to a call site that InvokeDynamicSupport.bootstrap builds from a
 * handle to the private run body. The Linkage cells are static and shared by every instance, so
 * only the first stored result per cell is kept, and a cached linkage failure is rethrown on each
 * later use.
 */
package android.accounts;

import android.database.SQLException;
import android.util.Log;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class AccountManager$16 implements Runnable, ShadowedObject {
    /**
     * Per-instance data returned by the initializing call site; $$robo$init sets it only while it
     * is still null, so a second init call keeps the first value.
     */
    public Object __robo_data__;
    /**
     * The listener to notify; it is also the key looked up in both of the manager's listener maps
     * in run.
     */
    OnAccountsUpdateListener val$listener;
    /**
     * The accounts handed to the listener, either the whole array or only those whose type the
     * listener registered for.
     */
    Account[] val$accountsCopy;
    /**
     * The enclosing manager, whose listener maps run both locks and reads.
     */
    AccountManager this$0;

    /**
     * Private body that constructorHandle binds; it takes the three constructor arguments and its
     * body is empty.
     */
    private void $$robo$$android_accounts_AccountManager_16$__constructor__(AccountManager manager,
            OnAccountsUpdateListener listener, Account[] accounts) {}

    /**
     * Holds the lock on the listener map through both the membership check and the callback. A
     * listener that is no longer registered is not notified. Removal cannot slip between the check
     * and the call if it locks the same map.
     */
    private final void $$robo$$android_accounts_AccountManager_16$run() {
        synchronized (this$0.mAccountsUpdatedListeners) {
            try {
                if (this$0.mAccountsUpdatedListeners.containsKey(val$listener)) {
                    // A null type set means the listener is given the full array. Otherwise only
                    // matching accounts are passed: with types {A} and accounts typed A, B, A, the
                    // listener receives the two type-A accounts in their original order.
                    Set<String> types = this$0.mAccountsUpdatedListenersTypes.get(val$listener);
                    if (types != null) {
                        ArrayList<Account> filtered = new ArrayList<>();
                        for (Account account : val$accountsCopy) {
                            if (types.contains(account.type)) {
                                filtered.add(account);
                            }
                        }
                        // An empty match still notifies the listener, with a zero-length array.
                        val$listener.onAccountsUpdated(filtered.toArray(new Account[filtered.size()]));
                    } else {
                        val$listener.onAccountsUpdated(val$accountsCopy);
                    }
                }
            } catch (SQLException e) {
                // A SQLException thrown during the lookup or the callback is logged and swallowed,
                // so run returns normally; other exceptions propagate out of run.
                Log.e("AccountManager", "Can't update accounts", e);
            }
        }
    }

    private void __constructor__(AccountManager manager, OnAccountsUpdateListener listener, Account[] accounts) {
        $$robo$$android_accounts_AccountManager_16$__constructor__(manager, listener, accounts);
    }

    /**
     * The fields are assigned before $$robo$init and the linked constructor call, so both already
     * see the manager, listener and accounts.
     */
    AccountManager$16(AccountManager manager, OnAccountsUpdateListener listener, Account[] accounts) {
        this$0 = manager;
        val$listener = listener;
        val$accountsCopy = accounts;
        $$robo$init();
        linkConstructor(this, manager, listener, accounts);
    }

    @Override
    public void run() {
        linkRun(this);
    }

    /**
     * Only sets up the per-instance data; the manager, listener and account fields stay null.
     */
    public AccountManager$16() {
        $$robo$init();
    }

    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = linkInitializing(this);
        }
    }

    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Links cell 0 on first use. site calls the bootstrap with a lookup, the name __constructor__,
     * constructorType, the body handle and 0, then checks the target type of the returned call
     * site. A LinkageError is stored in the cell, so later calls rethrow it without linking again.
     */
    private static void linkConstructor(AccountManager$16 self, AccountManager manager, OnAccountsUpdateListener listener,
            Account[] accounts) {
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
        // invokeExact needs the static argument types to equal constructorType; whatever the
        // target throws is rethrown unchanged by Linkage.pass, checked or not.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(self, manager, listener, accounts);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the InvokeDynamicSupport.bootstrap handle that both linkConstructor and
     * linkRun use; Linkage.failure turns a reflective failure into the matching LinkageError
     * before it is kept.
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
     * The order is lookup, name, type, target handle and an int, returning a CallSite. The
     * argument lists that linkConstructor and linkRun pass to Linkage.site follow this order.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    /**
     * Receiver first, then the constructor arguments. The invokeExact in linkConstructor must pass
     * exactly these static types, or WrongMethodTypeException is thrown.
     */
    private static MethodType constructorType() {
        Class<?>[] parameters = {AccountManager$16.class, AccountManager.class, OnAccountsUpdateListener.class,
                Account[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * With this class as the special caller, findSpecial binds the private body with no virtual
     * dispatch. The receiver is prepended, so constructorImplType leaves it out, and the handle's
     * type equals constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(AccountManager$16.class,
                        "$$robo$$android_accounts_AccountManager_16$__constructor__", constructorImplType(), AccountManager$16.class),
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
        Class<?>[] parameters = {AccountManager.class, OnAccountsUpdateListener.class, Account[].class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Uses the same scheme as linkConstructor, on cell 3, with runType and the body handle from
     * cell 4; the receiver is the only argument.
     */
    private static void linkRun(AccountManager$16 self) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "run", runType(), runHandle(), 0), null);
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

    private static MethodType runType() {
        Class<?>[] parameters = {AccountManager$16.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * findSpecial with this class as caller binds the private final run body. Prepending the
     * receiver to runImplType gives the type (AccountManager$16)void, which equals runType.
     */
    private static MethodHandle runHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(AccountManager$16.class, "$$robo$$android_accounts_AccountManager_16$run",
                        runImplType(), AccountManager$16.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType runImplType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Cell 5 holds a call site that InvokeDynamicSupport.bootstrapInit builds from a lookup, the
     * name initializing and initializingType; its result becomes __robo_data__. This runs during
     * construction, so a cached linking error here makes every construction of this class fail.
     */
    private static Object linkInitializing(AccountManager$16 self) {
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
     * Takes only lookup, name and type. site is given exactly these three arguments here, so
     * arguments[2] is still the expected MethodType.
     */
    private static MethodType initBootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = {AccountManager$16.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /** Lazily linked call sites and method handles, each kept once per cell together with any linkage failure. */
    private static final class Linkage {
        /**
         * Seven slots: 0 constructor site, 1 bootstrap handle, 2 constructor body, 3 run site, 4
         * run body, 5 init site, 6 init bootstrap. An unlinked slot is null.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first of several racing threads stores its result; the others drop theirs
            // and get the winner's, so every caller sees one value per cell even if linking ran
            // more than once.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached error is thrown as the same instance on each access.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * In every call here arguments[2] is the MethodType, after lookup and name, so the check
         * compares against the type the caller will pass to invokeExact.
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
                // ClassCastException and WrongMethodTypeException are not Errors, so the next
                // catch wraps them in BootstrapMethodError; Errors from the bootstrap pass through
                // unchanged.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first. It invokes the
         * bootstrap and converts the result through an identity handle of the class in
         * arguments[2]; a value of another type fails and is wrapped as BootstrapMethodError.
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
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error:
         * IllegalAccessError, NoSuchMethodError, NoSuchFieldError or, for anything else,
         * IncompatibleClassChangeError. Its cause is the original cause if there is one, else the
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
            // The cast to T is erased, so nothing is checked. The RuntimeException return type
            // lets callers write throw Linkage.pass(...) so the compiler treats the path as
            // ending.
            throw (T) thrown;
        }
    }
}
