/*
 * Passes a USSD result delivered to this ResultReceiver on to a
 * TelephonyManager.UssdResponseCallback, as a success when the result code is 100 and as a failure
 * carrying the code otherwise. The constructor and onReceiveResult hold no logic of their own:
 * each passes its arguments to a CallSite built by Robolectric's InvokeDynamicSupport, which is
 * given a handle to the matching private $$robo$$ method that holds the real body. The nested
 * Linkage class resolves those call sites and handles on first use. It caches each outcome, either
 * a value or the LinkageError that stopped it, in a seven-slot array shared by every instance. The
 * constructor fills the per-instance data slot through $$robo$init before dispatching its own call
 * site.
 */
package android.telephony;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.android.internal.util.Preconditions;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class TelephonyManager$4 extends ResultReceiver implements ShadowedObject {
    TelephonyManager outer;
    /**
     * The callback receives every result, and telephonyManager is handed back to it as the first
     * argument of both callback methods.
     */
    TelephonyManager.UssdResponseCallback callback;
    TelephonyManager telephonyManager;
	
	/**
	 * Linked as the implementation handle of the __constructor__ call site; the real constructor
	 * has already assigned the fields before this is reached, so the body has no work to do.
	 */
	private void $$robo$$android_telephony_TelephonyManager_4$__constructor__(TelephonyManager outer, Handler handler, TelephonyManager.UssdResponseCallback callback, TelephonyManager telephonyManager) {
		
	}
	
    /**
     * Real body behind onReceiveResult: it logs the code, unpacks the UssdResponse and picks the
     * callback method by code. For resultCode 100 the callback gets the request and the return
     * message; for any other value, say -1, it gets the request and that -1 as the failure code.
     */
    private final void $$robo$$android_telephony_TelephonyManager_4$onReceiveResult(int resultCode, Bundle ussdResponse) {
        com.android.telephony.Rlog.d("TelephonyManager", "USSD:" + resultCode);
        // A null bundle stops here with a NullPointerException carrying this message, before any
        // callback runs.
        Preconditions.checkNotNull(ussdResponse, "ussdResponse cannot be null.");
        // The bundle must hold a UssdResponse under the key USSD_RESPONSE, because both branches
        // below call methods on it.
        UssdResponse response = (UssdResponse) ussdResponse.getParcelable("USSD_RESPONSE");
        if (resultCode == 100) {
            callback.onReceiveUssdResponse(telephonyManager, response.getUssdRequest(), response.getReturnMessage());
        } else {
            callback.onReceiveUssdResponseFailed(telephonyManager, response.getUssdRequest(), resultCode);
        }
    }
    private void __constructor__(TelephonyManager outer, Handler handler, TelephonyManager.UssdResponseCallback callback, TelephonyManager telephonyManager) {
		$$robo$$android_telephony_TelephonyManager_4$__constructor__(outer, handler, callback, telephonyManager);
	}

    /**
     * The fields are assigned first, then the ResultReceiver constructor takes the handler, then
     * $$robo$init fills __robo_data__, and only then does constructorSite dispatch, so the linked
     * target sees a fully set instance.
     */
    TelephonyManager$4(final TelephonyManager outer, final Handler handler, final TelephonyManager.UssdResponseCallback callback, final TelephonyManager telephonyManager) {
		this.outer = outer;
        this.callback = callback;
        this.telephonyManager = telephonyManager;
        super(handler);
		$$robo$init();
		constructorSite(this, outer, handler, callback, telephonyManager);
	}
	
    /**
     * ResultReceiver calls this when a result is sent; it only forwards to resultSite, whose
     * linked target decides what runs.
     */
    @Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		resultSite(this, resultCode, resultData);
	}

 	/**
 	 * Per-instance object returned by the init call site; it stays null until $$robo$init fills
 	 * it.
 	 */
 	public Object __robo_data__;
 	/**
 	 * Sets only the data slot; callback and telephonyManager stay null, so a result delivered to
 	 * such an instance has no callback to reach.
 	 */
 	public TelephonyManager$4() {
		this.$$robo$init();
	}
    @Override
 	protected void $$robo$init() {
		// The null check makes repeated calls harmless: initSite runs at most once per instance
		// unless it returned null.
		if (this.__robo_data__ == null) this.__robo_data__ = initSite(this);
	}
    @Override
	public Object $$robo$getData() {
		return this.__robo_data__;
	}
	/**
	 * Links call-site slot 0 on first use, then invokes its target with the receiver followed by
	 * the four constructor arguments. A linking failure is cached in slot 0, so every later
	 * construction rethrows that same error instead of retrying.
	 */
	private static void constructorSite(final TelephonyManager$4 receiver, final TelephonyManager outer, final Handler handler, final TelephonyManager.UssdResponseCallback callback, final TelephonyManager telephonyManager) {
		Linkage linked = Linkage.cells.get(0);
        if (linked == null) try {
            // The trailing 0 fills the final int parameter declared by bootstrapType, and
            // constructorHandle is passed as the handle to the private implementation.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
        }
        catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
        }
        try {
            final CallSite callSite = (CallSite)linked.get();
            // invokeExact needs these static argument types to equal constructorType exactly, and
            // site has already checked that the target has that type.
            callSite.getTarget().invokeExact(receiver, outer, handler, callback, telephonyManager);
        }
        catch (Throwable thrown) {
            // Also rethrows, unchanged, a cached LinkageError thrown by get.
            throw Linkage.pass(thrown);
        }
    }
    /**
     * Resolves InvokeDynamicSupport.bootstrap once into slot 1; a lookup failure is turned into a
     * LinkageError by failure and cached, so get rethrows it on every call.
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
     * The parameter order matches the arguments passed through site: lookup, name, call-site type,
     * implementation handle and an int.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE });
    }
    /**
     * The receiver comes first, then the constructor arguments; site rejects a call site whose
     * target type differs from this.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, new Class[] { TelephonyManager$4.class, TelephonyManager.class, Handler.class, TelephonyManager.UssdResponseCallback.class, TelephonyManager.class });
    }
    /**
     * findSpecial with this class as the caller binds the private method without virtual dispatch
     * and prepends the receiver, so the handle's type equals constructorType. The handle is cached
     * in slot 2.
     */
    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(TelephonyManager$4.class, "$$robo$$android_telephony_TelephonyManager_4$__constructor__", constructorImplType(), TelephonyManager$4.class), null);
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
     * The receiver is left out here because findSpecial adds it as the leading parameter.
     */
    private static MethodType constructorImplType() {
        return MethodType.methodType(Void.TYPE, new Class[] { TelephonyManager.class, Handler.class, TelephonyManager.UssdResponseCallback.class, TelephonyManager.class });
    }
	/**
	 * Follows the same steps as constructorSite with slots 3 and 4: link once, cache the call site
	 * or the error, then invoke the target with the receiver, code and bundle.
	 */
	private static void resultSite(final TelephonyManager$4 receiver, final int resultCode, final Bundle resultData) {
		Linkage linked = Linkage.cells.get(3);
        if (linked == null) try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onReceiveResult", resultType(), resultHandle(), 0), null);
        }
        catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
        }
        try {
            final CallSite callSite = (CallSite)linked.get();
            callSite.getTarget().invokeExact(receiver, resultCode, resultData);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
    private static MethodType resultType() {
        return MethodType.methodType(Void.TYPE, new Class[] { TelephonyManager$4.class, Integer.TYPE, Bundle.class });
    }
    private static MethodHandle resultHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(TelephonyManager$4.class, "$$robo$$android_telephony_TelephonyManager_4$onReceiveResult", resultImplType(), TelephonyManager$4.class), null);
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
    private static MethodType resultImplType() {
        return MethodType.methodType(Void.TYPE, new Class[] { Integer.TYPE, Bundle.class });
    }
	/**
	 * Uses slots 5 and 6 with the three-argument bootstrapInit, so no implementation handle is
	 * supplied; the target's Object result becomes __robo_data__.
	 */
	private static Object initSite(final TelephonyManager$4 receiver) {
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
     * Returning Object matches the cast in initSite, which invokeExact requires.
     */
    private static MethodType initType() {
        return MethodType.methodType(Object.class, new Class[] { TelephonyManager$4.class });
    }
    
    /**
     * Holds one linked value or the LinkageError that took its place; each index of cells receives
     * one entry, which is never replaced once set.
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
            // compareAndSet writes only into an empty cell, so when two threads link at once the
            // first stored entry wins and both return that same entry.
            Linkage.cells.compareAndSet(cell, null, new Linkage(value, error));
            return Linkage.cells.get(cell);
        }
        
        Object get() {
            // A cached failure is thrown again on each get rather than retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
        
        /**
         * Calls the bootstrap with the given arguments and accepts the result only if it is a
         * CallSite whose target type equals arguments[2], the expected call-site type.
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
                // Errors pass through as they are, while the ClassCastException, the
                // WrongMethodTypeException and any other exception are wrapped in
                // BootstrapMethodError, which the callers catch as a LinkageError and cache.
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
         * Converts a reflective lookup failure into a LinkageError: a LinkageError cause is
         * returned as is, NoSuchMethodException becomes NoSuchMethodError, IllegalAccessException
         * becomes IllegalAccessError, NoSuchFieldException becomes NoSuchFieldError, and anything
         * else becomes IncompatibleClassChangeError, each keeping the message.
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
            // The cause is the original cause when there is one and the exception itself
            // otherwise; a NoSuchMethodException with no cause, for example, becomes a
            // NoSuchMethodError caused by that exception.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        // Rethrows the throwable unchanged, bypassing checked-exception rules.
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
        
        static {
            // Seven slots: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3 result
            // site, 4 result handle, 5 init site, 6 init bootstrap handle.
            cells = new AtomicReferenceArray<Linkage>(7);
        }
    }
}
