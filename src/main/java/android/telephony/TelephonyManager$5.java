/*
 * Relays an int completion result, received through an ISetOpportunisticDataCallback binder stub,
 * to a Consumer that runs on a caller-supplied Executor. The constructor and onComplete forward
 * their arguments to CallSites made by Robolectric's InvokeDynamicSupport, and each of these is
 * given a handle to the private $$robo$$ method holding the real body. The nested Linkage class
 * resolves those call sites and handles once. It caches each outcome, value or LinkageError, in a
 * seven-slot array shared across instances. The constructor sets __robo_data__ through $$robo$init
 * before dispatching its own call site.
 */
package android.telephony;

import android.os.Binder;

import com.android.internal.telephony.ISetOpportunisticDataCallback;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TelephonyManager$5 extends ISetOpportunisticDataCallback.Stub implements ShadowedObject {
    TelephonyManager outer;
    /**
     * Either may be null, in which case onComplete drops the result; because Consumer is raw, the
     * int result is boxed to Integer when accepted.
     */
    Executor executor;
    Consumer callback;
	
	/**
	 * Target of the __constructor__ call site; the fields are set by the real constructor before
	 * this runs, so the body is left empty.
	 */
	private void $$robo$$android_telephony_TelephonyManager_5$__constructor__(TelephonyManager outer, Executor executor, Consumer callback) {
		
	}
    /**
     * Real body behind onComplete: it hands the result to the executor while the binder caller's
     * identity is cleared, then restores that identity.
     */
    private final void $$robo$$android_telephony_TelephonyManager_5$onComplete(int result) {
        // With no executor or no callback there is nowhere to deliver to, so the result is
        // discarded without an error.
        if (executor == null || callback == null) {
            return;
        }
        // Clears the remote caller's identity so that executor.execute runs as this process; the
        // returned token is needed to put the identity back.
        long token = Binder.clearCallingIdentity();
        try {
            // Only the submission happens here; the Consumer runs whenever and on whatever thread
            // the executor chooses, and it runs with the cleared identity only if the executor
            // calls it inline.
            executor.execute(() -> callback.accept(result));
        } finally {
            // The finally block restores the identity even when execute throws, for example when
            // the executor rejects the task.
            Binder.restoreCallingIdentity(token);
        }
    }

    private void __constructor__(TelephonyManager outer, Executor executor, Consumer callback) {
		$$robo$$android_telephony_TelephonyManager_5$__constructor__(outer, executor, callback);
	}

    /**
     * The fields are set, then the Stub constructor runs, then $$robo$init fills the data slot,
     * and only after that does constructorSite dispatch the constructor call.
     */
    TelephonyManager$5(final TelephonyManager outer, final Executor executor, final Consumer callback) {
		this.outer = outer;
        this.executor = executor;
        this.callback = callback;
        super();
		$$robo$init();
		constructorSite(this, outer, executor, callback);
	}
	
    /**
     * Binder entry point for the completion result; it only forwards to completeSite.
     */
    @Override
	public void onComplete(int result) {
		completeSite(this, result);
	}

 	/**
 	 * Per-instance object returned by the init call site, and null until $$robo$init stores it.
 	 */
 	public Object __robo_data__;
 	/**
 	 * Leaves executor and callback null, so onComplete on such an instance returns at once.
 	 */
 	public TelephonyManager$5() {
		this.$$robo$init();
	}
    @Override
 	protected void $$robo$init() {
		// initSite runs at most once per instance, unless it returned null.
		if (this.__robo_data__ == null) this.__robo_data__ = initSite(this);
	}
    @Override
	public Object $$robo$getData() {
		return this.__robo_data__;
	}
	/**
	 * Links slot 0 on first use and invokes its target with the receiver and the three constructor
	 * arguments; a link failure is stored in slot 0 and rethrown on every later construction.
	 */
	private static void constructorSite(final TelephonyManager$5 receiver, final TelephonyManager outer, final Executor executor, final Consumer callback) {
		Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            // The final 0 fills the int parameter of bootstrapType, and constructorHandle points
            // the bootstrap at the private implementation.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
        }
        catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
        }
        try {
            final CallSite callSite = (CallSite)linked.get();
            callSite.getTarget().invokeExact(receiver, outer, executor, callback);
        }
        catch (Throwable thrown) {
            // Exceptions from the target, and any cached LinkageError from get, leave here
            // unchanged.
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Looks up InvokeDynamicSupport.bootstrap once and caches it in slot 1, or caches the
     * LinkageError that failure derives from a failed lookup.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    /**
     * Parameters in the order site passes them: lookup, name, call-site type, implementation
     * handle, int.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE });
    }
    /**
     * The receiver leads; site compares the linked target's type against this and refuses a
     * mismatch.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, new Class[] { TelephonyManager$5.class, TelephonyManager.class, Executor.class, Consumer.class });
    }
    /**
     * findSpecial with this class as the caller gives a non-virtual handle to the private method,
     * with the receiver prepended so that it matches constructorType; the handle is cached in slot
     * 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(TelephonyManager$5.class, "$$robo$$android_telephony_TelephonyManager_5$__constructor__", constructorImplType(), TelephonyManager$5.class), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(2, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    /**
     * Omits the receiver, which findSpecial adds.
     */
    private static MethodType constructorImplType() {
        return MethodType.methodType(Void.TYPE, new Class[] { TelephonyManager.class, Executor.class, Consumer.class });
    }
	/**
	 * Uses slots 3 and 4 in the same way constructorSite uses 0 and 2, then invokes the target
	 * with the receiver and the result code.
	 */
	private static void completeSite(final TelephonyManager$5 receiver, final int result) {
		Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onComplete", completeType(), completeHandle(), 0), null);
        }
        catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
        try {
            final CallSite callSite = (CallSite)linked.get();
            callSite.getTarget().invokeExact(receiver, result);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType completeType() {
        return MethodType.methodType(Void.TYPE, new Class[] { TelephonyManager$5.class, Integer.TYPE });
    }
    private static MethodHandle completeHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(TelephonyManager$5.class, "$$robo$$android_telephony_TelephonyManager_5$onComplete", completeImplType(), TelephonyManager$5.class), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(4, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    private static MethodType completeImplType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Integer.TYPE });
    }
	/**
	 * Links slot 5 through the bootstrapInit handle in slot 6 with only lookup, name and type; the
	 * target's Object result is stored by $$robo$init.
	 */
	private static Object initSite(final TelephonyManager$5 receiver) {
		Linkage linked = Linkage.cells.get(5);
        if (linked == null) try {
            linked = Linkage.keep(5, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
        }
        catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
        }
        try {
            final CallSite callSite = (CallSite)linked.get();
            return (Object)callSite.getTarget().invokeExact(receiver);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }	
    private static MethodHandle initBootstrapHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                linked = Linkage.keep(6, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle)linked.get();
    }
    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
    /**
     * Object is the return type because initSite casts the invokeExact result to Object, and the
     * types must match exactly.
     */
    private static MethodType initType() {
        return MethodType.methodType(Object.class, new Class[] { TelephonyManager$5.class });
    }
    
    /**
     * Pairs a linked value with the LinkageError that prevented it; the shared cells array keeps
     * one entry per index.
     */
    private static final class Linkage
    {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<Linkage> cells;
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int cell, final Object value, final LinkageError error) {
            // Only an empty cell is written, so concurrent linkers all get back whichever entry
            // was stored first.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        Object get() {
            // A stored failure is rethrown on every access, never retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Invokes the bootstrap and accepts its result only as a CallSite whose target type equals
         * arguments[2], the expected type of the call site.
         */
        static Object site(final MethodHandle bootstrap, final Object... arguments) {
            try {
                final Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                // Any non-Error, including the ClassCastException or WrongMethodTypeException
                // thrown above, becomes a BootstrapMethodError, which is a LinkageError that the
                // callers cache.
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle bootstrap, final Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        /**
         * Maps a ReflectiveOperationException to a LinkageError: an existing LinkageError cause is
         * reused, and otherwise the type follows the exception (access, method or field),
         * defaulting to IncompatibleClassChangeError with the same message.
         */
        static LinkageError failure(final ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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
            // Chains to the underlying cause if there is one, otherwise to the reflective
            // exception itself.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        // Rethrows the throwable unchanged, bypassing checked-exception rules.
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
        
        static {
            // One slot for each index used above, 0 through 6.
            cells = new AtomicReferenceArray<Linkage>(7);
        }
    }
}
