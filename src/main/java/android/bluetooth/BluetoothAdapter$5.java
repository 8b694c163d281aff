/*
 * Receives the Bluetooth manager's service up and down callbacks for a BluetoothAdapter and passes
 * them on. Each public callback calls a static link method. On first use, that method builds a
 * CallSite through InvokeDynamicSupport.bootstrap aimed at the matching private $$robo$$ body,
 * caches it in a Linkage cell and invokes its target. On service up the body stores the new
 * IBluetooth under the adapter's write lock, forwards the event to each non-null proxy callback
 * and re-registers metadata listeners; on service down it clears the service and LE state before
 * notifying the same callbacks.
 */
package android.bluetooth;

import android.os.RemoteException;
import android.util.Log;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Extends IBluetoothManagerCallback.Stub so the manager service can deliver the three callbacks
 * below, and implements ShadowedObject, which the $$robo$init and $$robo$getData pair at the end
 * serves.
 */
public class BluetoothAdapter$5 extends IBluetoothManagerCallback.Stub implements ShadowedObject {
    
    /**
     * Runs when a new IBluetooth is reported. Every step reads the adapter through the
     * bluetoothAdapter field, so that field must already be set, as the one-argument constructor
     * does.
     */
    private final void $$robo$$android_bluetooth_BluetoothAdapter_5$onBluetoothServiceUp(IBluetooth bluetoothService) {
        Log.d("BluetoothAdapter", "onBluetoothServiceUp: " + bluetoothService);

        // The write lock keeps readers of mService out while it is replaced. The proxy callbacks
        // below run only after the new service is stored.
        bluetoothAdapter.mServiceLock.writeLock().lock();
        bluetoothAdapter.mService = bluetoothService;
        bluetoothAdapter.mServiceLock.writeLock().unlock();

        // Holding the list's monitor keeps it from changing during the walk. Each callback has its
        // own try block, so an exception from one is logged and the rest are still notified; null
        // entries are logged and skipped.
        synchronized (bluetoothAdapter.mProxyServiceStateCallbacks) {
            for (IBluetoothManagerCallback cb : bluetoothAdapter.mProxyServiceStateCallbacks) {
                try {
                    if (cb != null) {
                        cb.onBluetoothServiceUp(bluetoothService);
                    } else {
                        Log.d("BluetoothAdapter", "onBluetoothServiceUp: cb is null!");
                    }
                } catch (Exception e) {
                    Log.e("BluetoothAdapter", "", e);
                }
            }
        }

        // For each device key in sMetadataListeners, registers the one shared
        // sBluetoothMetadataListener with the new service; the pair values are not used. A
        // RemoteException for one device is logged and the loop moves on to the next.
        synchronized (BluetoothAdapter.sMetadataListeners) {
            BluetoothAdapter.sMetadataListeners.forEach((device, pair) -> {
                try {
                    bluetoothService.registerMetadataListener(BluetoothAdapter.sBluetoothMetadataListener, device);
                } catch (RemoteException e) {
                    Log.e("BluetoothAdapter", "Failed to register metadata listener", e);
                }
            });
        }
    }
    
    /**
     * Runs when the service is reported gone; like the up path, it needs bluetoothAdapter set.
     */
    private final void $$robo$$android_bluetooth_BluetoothAdapter_5$onBluetoothServiceDown() {
        Log.d("BluetoothAdapter", "onBluetoothServiceDown: " + bluetoothAdapter.mService);
        // Clearing mService, the LE scan clients and the static advertiser and scanner is one
        // locked step. The finally releases the write lock even if a cleanup call throws, but such
        // an exception still skips the callback loop below.
        try {
            bluetoothAdapter.mServiceLock.writeLock().lock();
            bluetoothAdapter.mService = null;
            if (bluetoothAdapter.mLeScanClients != null) bluetoothAdapter.mLeScanClients.clear();
            if (BluetoothAdapter.sBluetoothLeAdvertiser != null) BluetoothAdapter.sBluetoothLeAdvertiser.cleanup();
            if (BluetoothAdapter.sBluetoothLeScanner != null) BluetoothAdapter.sBluetoothLeScanner.cleanup();

        } finally {
            bluetoothAdapter.mServiceLock.writeLock().unlock();
        }

        // Callbacks hear of the loss only after the service lock is released, with the same
        // per-callback error isolation and null skipping as the up path.
        synchronized (bluetoothAdapter.mProxyServiceStateCallbacks) {
            for (IBluetoothManagerCallback cb : bluetoothAdapter.mProxyServiceStateCallbacks) {
                try {
                    if (cb != null) {
                        cb.onBluetoothServiceDown();
                    } else {
                        Log.d("BluetoothAdapter", "onBluetoothServiceDown: cb is null!");
                    }
                } catch (Exception e) {
                    Log.e("BluetoothAdapter", "", e);
                }
            }
        }
    }
    
    private final void $$robo$$android_bluetooth_BluetoothAdapter_5$onBrEdrDown() {
    }
    
    /**
     * Adapter both service paths act on; set by the one-argument constructor before $$robo$init
     * runs.
     */
    BluetoothAdapter bluetoothAdapter;
    
    private void $$robo$$android_bluetooth_BluetoothAdapter_5$__constructor__(BluetoothAdapter bluetoothAdapter) {
    }

    /**
     * Goes through linkOnBluetoothServiceUp, which reaches the private $$robo$$ body by way of a
     * cached call site.
     */
    @Override
    public void onBluetoothServiceUp(IBluetooth bluetoothService) {
        linkOnBluetoothServiceUp(this, bluetoothService);
    }

    @Override
    public void onBluetoothServiceDown() {
        linkOnBluetoothServiceDown(this);
    }

    @Override
    public void onBrEdrDown() {
        linkOnBrEdrDown(this);
    }

    private void __constructor__(BluetoothAdapter bluetoothAdapter) {
        $$robo$$android_bluetooth_BluetoothAdapter_5$__constructor__(bluetoothAdapter);
    }

    /**
     * Assigns the field first so it is set before $$robo$init and the linked __constructor__ call
     * run. The linked body is empty, so this assignment is what ties the object to its adapter.
     */
    BluetoothAdapter$5(BluetoothAdapter bluetoothAdapter) {
        this.bluetoothAdapter = bluetoothAdapter;
        $$robo$init();
        linkConstructor(this, bluetoothAdapter);
    }

    /**
     * Runs only $$robo$init and leaves bluetoothAdapter null, so the service callbacks need the
     * field assigned before they are used on such an object.
     */
    public BluetoothAdapter$5() {
        $$robo$init();
    }

    /**
     * Cell 0 caches the constructor call site of type (BluetoothAdapter$5, BluetoothAdapter)void,
     * built from the bootstrap handle, the private constructor body and the extra argument 0. A
     * LinkageError is cached too, so every later call rethrows it instead of linking again.
     */
    private static void linkConstructor(BluetoothAdapter$5 receiver, BluetoothAdapter bluetoothAdapter) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(0, null, failure);
            }
        }
        // invokeExact needs the static argument types to match the site type exactly; any
        // throwable from the target is rethrown unchanged through pass.
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, bluetoothAdapter);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to InvokeDynamicSupport.bootstrap shared by the constructor site and
     * all three callback sites. A failed lookup is turned into a LinkageError by failure and
     * cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(1, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(1, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
    }

    private static MethodType constructorSiteType() {
        return MethodType.methodType(void.class, BluetoothAdapter$5.class, BluetoothAdapter.class);
    }

    /**
     * findSpecial with BluetoothAdapter$5 as the special caller binds the private body with no
     * virtual dispatch. The handle takes the receiver first, so its type is (BluetoothAdapter$5,
     * BluetoothAdapter)void, matching constructorSiteType as the check in site requires.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(BluetoothAdapter$5.class, "$$robo$$android_bluetooth_BluetoothAdapter_5$__constructor__", constructorTargetType(), BluetoothAdapter$5.class), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(2, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(2, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorTargetType() {
        return MethodType.methodType(void.class, BluetoothAdapter.class);
    }

    /**
     * Same pattern as linkConstructor, using cells 3 and 4, site name onBluetoothServiceUp and
     * type (BluetoothAdapter$5, IBluetooth)void.
     */
    private static void linkOnBluetoothServiceUp(BluetoothAdapter$5 receiver, IBluetooth bluetoothService) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onBluetoothServiceUp", onBluetoothServiceUpSiteType(), onBluetoothServiceUpHandle(), 0), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(3, null, failure);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver, bluetoothService);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static MethodType onBluetoothServiceUpSiteType() {
        return MethodType.methodType(void.class, BluetoothAdapter$5.class, IBluetooth.class);
    }

    private static MethodHandle onBluetoothServiceUpHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(BluetoothAdapter$5.class, "$$robo$$android_bluetooth_BluetoothAdapter_5$onBluetoothServiceUp", onBluetoothServiceUpTargetType(), BluetoothAdapter$5.class), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(4, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(4, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType onBluetoothServiceUpTargetType() {
        return MethodType.methodType(void.class, IBluetooth.class);
    }

    /**
     * Uses cells 5 and 6; receiverVoidSiteType is shared with the BrEdr path because both take
     * only the receiver.
     */
    private static void linkOnBluetoothServiceDown(BluetoothAdapter$5 receiver) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onBluetoothServiceDown", receiverVoidSiteType(), onBluetoothServiceDownHandle(), 0), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(5, null, failure);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static MethodType receiverVoidSiteType() {
        return MethodType.methodType(void.class, BluetoothAdapter$5.class);
    }

    private static MethodHandle onBluetoothServiceDownHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(BluetoothAdapter$5.class, "$$robo$$android_bluetooth_BluetoothAdapter_5$onBluetoothServiceDown", noArgsVoidType(), BluetoothAdapter$5.class), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(6, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(6, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType noArgsVoidType() {
        return MethodType.methodType(void.class);
    }

    /**
     * Uses cells 7 and 8. The target body is empty, so a call does nothing beyond linking and
     * invoking it.
     */
    private static void linkOnBrEdrDown(BluetoothAdapter$5 receiver) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onBrEdrDown", receiverVoidSiteType(), onBrEdrDownHandle(), 0), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(7, null, failure);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    private static MethodHandle onBrEdrDownHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findSpecial(BluetoothAdapter$5.class, "$$robo$$android_bluetooth_BluetoothAdapter_5$onBrEdrDown", noArgsVoidType(), BluetoothAdapter$5.class), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(8, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(8, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Cell 9 links the initializing site through bootstrapInit, passing only lookup, name and type
     * with no target handle. Its target maps the receiver to the Object stored in __robo_data__.
     */
    private static Object linkInitializing(BluetoothAdapter$5 receiver) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(initializingBootstrapHandle(), MethodHandles.lookup(), "initializing", initializingSiteType()), null);
            } catch (LinkageError failure) {
                linked = Linkage.keep(9, null, failure);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw Linkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Cell 10 caches the bootstrapInit handle, with the same failure mapping and caching as
     * bootstrapHandle.
     */
    private static MethodHandle initializingBootstrapHandle() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initializingBootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                linked = Linkage.keep(10, null, Linkage.failure(failure));
            } catch (LinkageError failure) {
                linked = Linkage.keep(10, null, failure);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType initializingBootstrapType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType initializingSiteType() {
        return MethodType.methodType(Object.class, BluetoothAdapter$5.class);
    }

/**
 * Per-object data from linkInitializing; null until $$robo$init runs, then returned unchanged by
 * $$robo$getData.
 */
public Object __robo_data__;

    @Override
    protected void $$robo$init() {
        // The null check means only the first call on an object links and runs the initializing
        // site.
        if (__robo_data__ == null) {
            __robo_data__ = linkInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Keeps one lazily linked value per slot. cells has 11 slots, 0 to 10, one for each call site
     * or handle above, and each slot holds either a value or the LinkageError hit while producing
     * it.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(11);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only while the slot is null. When two threads link at once, the
         * first stored Linkage wins, both get it back from cells.get, and the other value is
         * dropped.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached error is rethrown on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * args follows the bootstrap parameter order of lookup, name, type and then extras, so
         * args[2] is the requested MethodType. A result that is not a CallSite, or whose target
         * type differs, is rejected. Errors pass through as they are; other throwables, such as
         * that WrongMethodTypeException, are wrapped in BootstrapMethodError.
         */
        static CallSite site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return (CallSite)result;
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a reflective exception onto a LinkageError that keeps its message:
         * NoSuchMethodException gives NoSuchMethodError, IllegalAccessException gives
         * IllegalAccessError, NoSuchFieldException gives NoSuchFieldError and any other gives
         * IncompatibleClassChangeError. A cause that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) return (LinkageError)cause.getCause();
            LinkageError failure = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) failure = new IllegalAccessError(cause.getMessage());
            if (cause instanceof NoSuchMethodException) failure = new NoSuchMethodError(cause.getMessage());
            if (cause instanceof NoSuchFieldException) failure = new NoSuchFieldError(cause.getMessage());
            failure.initCause(cause.getCause() == null ? cause : cause.getCause());
            return failure;
        }

        /**
         * Throws cause without declaring it: the cast to T is erased, so checked exceptions from
         * invokeExact leave unwrapped. It never returns; the RuntimeException return type only
         * lets callers write throw pass(...) to end the path.
         */
        @SuppressWarnings({"RedundantThrows", "unchecked"}) static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }
}
