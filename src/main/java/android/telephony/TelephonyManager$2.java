/*
 * Receives cell-info results and errors through a binder callback stub and hands each one to a
 * caller-supplied callback on a caller-supplied executor. The constructor, onCellInfo and onError
 * do not run their bodies directly. Each goes through a static call* helper that, on first use,
 * builds a CallSite with InvokeDynamicSupport.bootstrap, caches it in the nested Linkage table and
 * then invokes the site's target with the same arguments. Each site is built around a findSpecial
 * handle to the matching private $$robo$$ method, which holds the body. Per-instance data in
 * __robo_data__ is filled by $$robo$init through a separate bootstrapInit site, and the
 * constructor runs that step before it dispatches its own call site.
 */
package android.telephony;

import android.os.Binder;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TelephonyManager$2 extends com.android.internal.telephony.ICellInfoCallback.Stub implements ShadowedObject
{
    TelephonyManager telephonyManager;
    /**
     * Executor that every callback delivery is queued on; it must be non-null before onCellInfo or
     * onError runs, since both call execute on it.
     */
    Executor executor;
    /**
     * Receiver of the forwarded results; it is invoked only from tasks posted to executor.
     */
    TelephonyManager.CellInfoCallback callback;
    /**
     * Per-instance data produced by the init call site; it is null until $$robo$init first stores
     * a result, and $$robo$getData returns it as it is.
     */
    public Object __robo_data__;
    private void __constructor__(TelephonyManager manager, Executor executor, TelephonyManager.CellInfoCallback callback)
    {
        $$robo$$android_telephony_TelephonyManager_2$__constructor__(manager, executor, callback);
    }
    /**
     * Target of the constructor call site, reached through constructorHandle; its body is empty,
     * so the object's state comes only from the field assignments in the constructor.
     */
    private void $$robo$$android_telephony_TelephonyManager_2$__constructor__(TelephonyManager manager, Executor executor, TelephonyManager.CellInfoCallback callback)
    {
    }
    /**
     * Stores the three arguments, runs the superclass constructor, fills __robo_data__ and then
     * dispatches through the constructor call site, so the data is already set when that site's
     * target runs.
     */
    TelephonyManager$2(TelephonyManager manager, Executor executor, TelephonyManager.CellInfoCallback callback)
    {
        this.telephonyManager = manager;
        this.executor = executor;
        this.callback = callback;
        super();
        this.$$robo$init();
        callConstructor(this, manager, executor, callback);
    }
    /**
     * Binder entry point; it forwards to callOnCellInfo so the call goes through the cached call
     * site instead of running the $$robo$$ body directly.
     */
    @Override
    public void onCellInfo(List<CellInfo> cellInfo)
    {
        callOnCellInfo(this, cellInfo);
    }
    /**
     * Body reached from the onCellInfo site. The calling identity is cleared around execute so the
     * hand-off to the executor runs as this process rather than as the binder caller, and the
     * finally block restores it even if execute throws. The lambda captures the list reference and
     * delivers it on the executor's thread.
     */
    private final void $$robo$$android_telephony_TelephonyManager_2$onCellInfo(List<CellInfo> cellInfo)
    {
        long identity = Binder.clearCallingIdentity();
        try {
            this.executor.execute(() -> callback.onCellInfo(cellInfo));
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }
    /**
     * Binder entry point for failures; it dispatches through callOnError in the same way
     * onCellInfo does.
     */
    @Override
    public void onError(int errorCode, String exceptionName, String message)
    {
        callOnError(this, errorCode, exceptionName, message);
    }
    /**
     * Uses the same identity handling as onCellInfo. The exception name and message are turned
     * into a Throwable by TelephonyManager.createThrowableByClassName inside the lambda, so that
     * conversion runs on the executor and not on the binder thread.
     */
    private final void $$robo$$android_telephony_TelephonyManager_2$onError(int errorCode, String exceptionName, String message)
    {
        long identity = Binder.clearCallingIdentity();
        try {
            this.executor.execute(() -> callback.onError(errorCode,
                    TelephonyManager.createThrowableByClassName(exceptionName, message)));
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
    }
    /**
     * The no-argument form only sets up __robo_data__; telephonyManager, executor and callback
     * stay null.
     */
    public TelephonyManager$2()
    {
        this.$$robo$init();
    }
    /**
     * Fills __robo_data__ only while it is null, so a later call keeps the first non-null result;
     * if callInit returns null, the field stays open for another attempt.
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
     * Slot 0 holds the constructor call site. On first use it asks the bootstrap handle for a site
     * named __constructor__ of type constructorType, passing the findSpecial handle and a trailing
     * 0. A LinkageError from building the site is cached, so every later call rethrows that same
     * error instead of retrying.
     */
    private static void callConstructor(TelephonyManager$2 instance, TelephonyManager manager, Executor executor, TelephonyManager.CellInfoCallback callback)
    {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        // invokeExact needs the static argument types to equal constructorType exactly:
        // (TelephonyManager$2, TelephonyManager, Executor, CellInfoCallback)void. Any throwable
        // from the target, checked or not, is rethrown unchanged by Linkage.pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, manager, executor, callback);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Slot 1 holds a static handle to InvokeDynamicSupport.bootstrap, shared by the three dispatch
     * sites. A ReflectiveOperationException from the lookup is converted to the matching
     * LinkageError by Linkage.failure before it is cached.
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
     * The bootstrap signature takes a lookup, a site name, a site type, an implementation handle
     * and an int, and returns a CallSite; this order matches the arguments passed to Linkage.site.
     */
    private static MethodType bootstrapType()
    {
        return MethodType.methodType(CallSite.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
    }
    /**
     * The receiver comes first because the findSpecial handle takes the instance as a leading
     * parameter in front of the three declared ones.
     */
    private static MethodType constructorType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {TelephonyManager$2.class, TelephonyManager.class, Executor.class, TelephonyManager.CellInfoCallback.class});
    }
    /**
     * Slot 2: findSpecial with this class as the caller binds the private $$robo$$ constructor
     * body without virtual dispatch. The resulting handle has constructorImplType with the
     * receiver prepended, which is what constructorType describes.
     */
    private static MethodHandle constructorHandle()
    {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(TelephonyManager$2.class, "$$robo$$android_telephony_TelephonyManager_2$__constructor__", constructorImplType(), TelephonyManager$2.class), null);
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
        return MethodType.methodType(void.class, new Class<?>[] {TelephonyManager.class, Executor.class, TelephonyManager.CellInfoCallback.class});
    }
    /**
     * Follows the callConstructor pattern with slots 3 and 4. The raw List parameter keeps the
     * call's type exactly (TelephonyManager$2, List)void, which invokeExact requires to match
     * onCellInfoType.
     */
    private static void callOnCellInfo(TelephonyManager$2 instance, List cellInfo)
    {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onCellInfo", onCellInfoType(), onCellInfoHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, cellInfo);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType onCellInfoType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {TelephonyManager$2.class, List.class});
    }
    private static MethodHandle onCellInfoHandle()
    {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(TelephonyManager$2.class, "$$robo$$android_telephony_TelephonyManager_2$onCellInfo", onCellInfoImplType(), TelephonyManager$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType onCellInfoImplType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {List.class});
    }
    /**
     * Slots 5 and 6 back onError. errorCode stays a primitive int in the call, so the exact type
     * (TelephonyManager$2, int, String, String)void matches onErrorType without boxing.
     */
    private static void callOnError(TelephonyManager$2 instance, int errorCode, String exceptionName, String message)
    {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onError", onErrorType(), onErrorHandle(), 0), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, errorCode, exceptionName, message);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType onErrorType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {TelephonyManager$2.class, int.class, String.class, String.class});
    }
    private static MethodHandle onErrorHandle()
    {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(TelephonyManager$2.class, "$$robo$$android_telephony_TelephonyManager_2$onError", onErrorImplType(), TelephonyManager$2.class), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }
    private static MethodType onErrorImplType()
    {
        return MethodType.methodType(void.class, new Class<?>[] {int.class, String.class, String.class});
    }
    /**
     * Slot 7 holds the init site, which bootstrapInit builds from only a lookup, the name
     * "initializing" and initType, with no implementation handle. The (Object) cast on the
     * invokeExact result is required so the call's return type is Object, matching initType.
     */
    private static Object callInit(TelephonyManager$2 instance)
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
     * Slot 8 holds a handle to InvokeDynamicSupport.bootstrapInit, resolved and cached with the
     * same error conversion as bootstrapHandle.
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
        return MethodType.methodType(Object.class, new Class<?>[] {TelephonyManager$2.class});
    }
    // Caches each resolved call site or handle, or the linkage error it failed with, per slot.
    private static final class Linkage {
        /**
         * Nine slots, indexed 0 to 8 by the helpers above; a null slot means not yet resolved, and
         * once set, a slot never changes.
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
         * compareAndSet fills only an empty slot, so when two threads resolve the same slot at
         * once, the first stored result wins and both get it back. For example, if thread A stores
         * a site in slot 3 while thread B has built another one, B's keep returns A's site and
         * drops its own.
         */
        static Linkage keep(int cell, Object value, LinkageError error)
        {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }
        /**
         * Throws the cached LinkageError on every call when resolution failed; otherwise returns
         * the stored site or handle.
         */
        Object get()
        {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        /**
         * Invokes the bootstrap, where arguments[2] is the expected MethodType. The result is
         * rejected unless it is a CallSite whose target has exactly that type. Errors pass through
         * as they are, and any other throwable becomes a BootstrapMethodError, a LinkageError that
         * callers then cache.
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
         * A LinkageError cause is returned directly. Otherwise the exception type picks the error,
         * with IncompatibleClassChangeError as the fallback. For example, a NoSuchMethodException
         * with no cause becomes a NoSuchMethodError whose cause is that exception.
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
         * The unchecked cast to T lets any Throwable, including checked exceptions, be rethrown
         * unwrapped without being declared. The RuntimeException return type only lets callers
         * write throw Linkage.pass(...) as the end of the path.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }
}
