/*
 * Receives number-verification outcomes through a binder callback stub and relays each one, either
 * the phone number of a received call or a failure reason, to a user callback on the supplied
 * executor. The constructor and both callback methods dispatch through static helpers. Each helper
 * resolves a CallSite once via InvokeDynamicSupport.bootstrap, caches it in the nested Linkage
 * table and invokes the site's target, which wraps a findSpecial handle to the private $$robo$$
 * method holding the body. __robo_data__ is filled by $$robo$init through a bootstrapInit site
 * before the constructor dispatches.
 */
package android.telephony;

import android.os.Binder;

import com.android.internal.telephony.INumberVerificationCallback;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TelephonyManager$3 extends INumberVerificationCallback.Stub implements ShadowedObject
{
    TelephonyManager telephonyManager;
    /**
     * Executor that both deliveries are posted to; it has to be non-null by the time a callback
     * method runs.
     */
    Executor executor;
    /**
     * User callback; it is called only from tasks running on executor.
     */
    NumberVerificationCallback callback;
    /**
     * Per-instance data from the init call site; it stays null until the first non-null result is
     * stored, and $$robo$getData returns it directly.
     */
    public Object __robo_data__;
    private void __constructor__(TelephonyManager manager, Executor executor, NumberVerificationCallback callback)
    {
        $$robo$$android_telephony_TelephonyManager_3$__constructor__(manager, executor, callback);
    }
    /**
     * Body behind the constructor call site; it does nothing, so only the assignments in the
     * constructor give the object its state.
     */
    private void $$robo$$android_telephony_TelephonyManager_3$__constructor__(TelephonyManager manager, Executor executor, NumberVerificationCallback callback)
    {
    }
    /**
     * Assigns the fields, runs the superclass constructor, initializes __robo_data__ and then
     * dispatches the constructor call site, so the data exists before that site's target is
     * invoked.
     */
    TelephonyManager$3(TelephonyManager manager, Executor executor, NumberVerificationCallback callback)
    {
        this.telephonyManager = manager;
        this.executor = executor;
        this.callback = callback;
        super();
        this.$$robo$init();
        callConstructor(this, manager, executor, callback);
    }
    /**
     * Incoming binder call; it routes through callOnCallReceived rather than running the $$robo$$
     * body directly.
     */
    @Override
    public void onCallReceived(String phoneNumber)
    {
        callOnCallReceived(this, phoneNumber);
    }
    /**
     * Runs when the onCallReceived site is invoked. The binder calling identity is cleared so
     * posting to the executor happens under this process's identity, and the finally block puts
     * the caller's identity back even if execute throws. The number is handed to the callback on
     * the executor's thread.
     */
    private final void $$robo$$android_telephony_TelephonyManager_3$onCallReceived(String phoneNumber)
    {
        long identity = Binder.clearCallingIdentity();
        try {
            this.executor.execute(() -> callback.onCallReceived(phoneNumber));
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }
    /**
     * Incoming binder call for a failure; it routes through callOnVerificationFailed.
     */
    @Override
    public void onVerificationFailed(int reason)
    {
        callOnVerificationFailed(this, reason);
    }
    /**
     * Uses the same clear-and-restore identity bracket as onCallReceived; the int reason is
     * captured by value and delivered on the executor.
     */
    private final void $$robo$$android_telephony_TelephonyManager_3$onVerificationFailed(int reason)
    {
        long identity = Binder.clearCallingIdentity();
        try {
            this.executor.execute(() -> callback.onVerificationFailed(reason));
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }
    /**
     * Only initializes __robo_data__; the manager, executor and callback fields remain null.
     */
    public TelephonyManager$3()
    {
        this.$$robo$init();
    }
    /**
     * Calls the init site only while __robo_data__ is null; a non-null result is kept for later
     * calls, and a null one allows another attempt.
     */
    @Override
    protected void $$robo$init()
    {
        if (this.__robo_data__ == null) {
            this.__robo_data__ = callInit(this);
        }
    }
    @Override
    public Object $$robo$getData()
    {
        return this.__robo_data__;
    }
    /**
     * Slot 0 caches the constructor site, requested from the bootstrap with the name
     * __constructor__, constructorType, the implementation handle and the flag 0. A LinkageError
     * during that step is stored, so each later construction rethrows it without retrying.
     */
    private static void callConstructor(TelephonyManager$3 instance, TelephonyManager manager, Executor executor, NumberVerificationCallback callback)
    {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // The static types here must be exactly (TelephonyManager$3, TelephonyManager, Executor,
        // NumberVerificationCallback)void for invokeExact; Linkage.pass rethrows whatever the
        // target throws without wrapping it.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, manager, executor, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Slot 1 caches a handle to InvokeDynamicSupport.bootstrap, used for every dispatch site in
     * this class; reflective lookup failures are mapped to a LinkageError first.
     */
    private static MethodHandle bootstrapHandle()
    {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * The types follow the order Linkage.site passes: lookup, name, site type, implementation
     * handle, int flag; the result is a CallSite.
     */
    private static MethodType bootstrapType()
    {
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
    }
    /**
     * Leads with the receiver type, since the findSpecial handle takes the instance as an explicit
     * first argument.
     */
    private static MethodType constructorType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {TelephonyManager$3.class, TelephonyManager.class, Executor.class, NumberVerificationCallback.class});
    }
    /**
     * Slot 2 binds the private constructor body with findSpecial, with this class as the caller;
     * its handle type is constructorImplType with TelephonyManager$3 prepended, which equals
     * constructorType.
     */
    private static MethodHandle constructorHandle()
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(TelephonyManager$3.class, "$$robo$$android_telephony_TelephonyManager_3$__constructor__", constructorImplType(), TelephonyManager$3.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType constructorImplType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {TelephonyManager.class, Executor.class, NumberVerificationCallback.class});
    }
    /**
     * Slots 3 and 4 serve this method. The call's exact type (TelephonyManager$3, String)void has
     * to equal onCallReceivedType for invokeExact to accept it.
     */
    private static void callOnCallReceived(TelephonyManager$3 instance, String phoneNumber)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onCallReceived", onCallReceivedType(), onCallReceivedHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, phoneNumber);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType onCallReceivedType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {TelephonyManager$3.class, String.class});
    }
    private static MethodHandle onCallReceivedHandle()
    {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(TelephonyManager$3.class, "$$robo$$android_telephony_TelephonyManager_3$onCallReceived", onCallReceivedImplType(), TelephonyManager$3.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType onCallReceivedImplType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {String.class});
    }
    /**
     * Slots 5 and 6 serve this method; keeping reason as a primitive int gives the exact type
     * (TelephonyManager$3, int)void without boxing.
     */
    private static void callOnVerificationFailed(TelephonyManager$3 instance, int reason)
    {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onVerificationFailed", onVerificationFailedType(), onVerificationFailedHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, reason);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType onVerificationFailedType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {TelephonyManager$3.class, int.class});
    }
    private static MethodHandle onVerificationFailedHandle()
    {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(TelephonyManager$3.class, "$$robo$$android_telephony_TelephonyManager_3$onVerificationFailed", onVerificationFailedImplType(), TelephonyManager$3.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType onVerificationFailedImplType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {int.class});
    }
    /**
     * Slot 7 caches the "initializing" site, built by bootstrapInit from a lookup, the name and
     * initType only. The (Object) cast fixes the call's return type to Object, as invokeExact
     * requires.
     */
    private static Object callInit(TelephonyManager$3 instance)
    {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Slot 8 caches the bootstrapInit handle, with the same failure mapping and caching as
     * bootstrapHandle.
     */
    private static MethodHandle initBootstrapHandle()
    {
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
    private static MethodType initBootstrapType()
    {
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }
    private static MethodType initType()
    {
        return MethodType.methodType(Object.class, new Class<?>[] {TelephonyManager$3.class});
    }
    // Caches each resolved call site or handle, or the linkage error it failed with, per slot.
    private static final class Linkage {
        /**
         * One slot per cached item, indexes 0 through 8; null means unresolved, and the first
         * stored Linkage is permanent.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error)
        {
            this.value = value;
            this.error = error;
        }
        /**
         * Stores only into an empty slot and then reads the slot back, so racing threads all end
         * up with whichever result landed first. For example, if two threads resolve slot 5
         * together, the second thread's site is discarded and it gets the first thread's site.
         */
        static Linkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        /**
         * A failed resolution throws the same stored error on every call; a successful one returns
         * the site or handle.
         */
        Object get()
        {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        /**
         * Runs the bootstrap with arguments[2] as the required MethodType and accepts only a
         * CallSite whose target type equals it. Errors are rethrown unchanged, and other
         * throwables are wrapped in BootstrapMethodError so the callers' LinkageError handlers
         * catch them.
         */
        static Object site(MethodHandle bootstrap, Object... arguments)
        {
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
        static Object constant(MethodHandle bootstrap, Object... arguments)
        {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Returns a LinkageError cause directly. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. The cause becomes
         * the original cause, or the exception itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException thrown)
        {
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
        /**
         * Throws the argument unchanged through an unchecked generic cast, so checked exceptions
         * escape without a throws clause; the declared return value is never produced and only
         * allows throw Linkage.pass(...) at call sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }
}
