/*
 * Handles two message codes for a screenshot helper on the looper it is given. Code 1 hands the
 * result Uri to a completion consumer and cancels a pending timeout. Code 2 unbinds the helper's
 * screenshot service connection, but only while that connection is still the current one. The
 * public constructor and handleMessage do no work themselves: each goes through a call site linked
 * on first use through Robolectric's InvokeDynamicSupport bootstrap methods, and the target of
 * that call site is the matching private $$robo$$ method. Linked handles, call sites and linkage
 * failures are kept in the shared Linkage cells, so later calls reuse the stored result.
 */
package com.android.internal.util;

import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ScreenshotHelper$1 extends android.os.Handler implements ShadowedObject {
    /**
     * Per-instance data, filled at most once by $$robo$init and returned unchanged by
     * $$robo$getData.
     */
    public Object __robo_data__;
    /**
     * Values passed to the constructor and read later by the message handler; the no-argument
     * constructor leaves them all null.
     */
    Consumer val$completionConsumer;
    Handler val$handler;
    Runnable val$mScreenshotTimeout;
    ServiceConnection val$myConn;
    ScreenshotHelper this$0;

    /**
     * Target of the constructor call site; its body is empty because the public constructor has
     * already stored every field.
     */
    private void $$robo$$com_android_internal_util_ScreenshotHelper_1$__constructor__(com.android.internal.util.ScreenshotHelper helper, android.os.Looper looper, java.util.function.Consumer completionConsumer, android.os.Handler handler, java.lang.Runnable mScreenshotTimeout, android.content.ServiceConnection myConn) {
    }

    /**
     * Runs on the handler's looper; any message code other than 1 or 2 is ignored.
     */
    private final void $$robo$$com_android_internal_util_ScreenshotHelper_1$handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 1:
                // A null consumer skips delivery, but the timeout is still cancelled below; a null
                // msg.obj is delivered as null.
                if (val$completionConsumer != null) {
                    val$completionConsumer.accept((Uri) msg.obj);
                }
                val$handler.removeCallbacks(val$mScreenshotTimeout);
                break;
            case 2:
                // Drop the service connection unless a newer one has replaced it
                synchronized (this$0.mScreenshotLock) {
                    // Comparing by reference means an older handler cannot unbind a connection
                    // that a later request installed, and a null captured connection does nothing.
                    if (val$myConn != null && this$0.mScreenshotConnection == val$myConn) {
                        this$0.mContext.unbindService(val$myConn);
                        this$0.mScreenshotConnection = null;
                        this$0.mScreenshotService = null;
                    }
                    break;
                }
            default:
                break;
        }
    }

    private void __constructor__( com.android.internal.util.ScreenshotHelper helper, android.os.Looper looper, java.util.function.Consumer completionConsumer, android.os.Handler handler, java.lang.Runnable mScreenshotTimeout, android.content.ServiceConnection myConn ){
        $$robo$$com_android_internal_util_ScreenshotHelper_1$__constructor__( helper, looper, completionConsumer, handler, mScreenshotTimeout, myConn );
    }

    /**
     * The fields are assigned before $$robo$init and callConstructor, so the routed constructor
     * and any initialization logic already see them set.
     */
    ScreenshotHelper$1(ScreenshotHelper helper, Looper looper, Consumer completionConsumer, Handler handler,
            Runnable mScreenshotTimeout, ServiceConnection myConn) {
        super(looper);
        this$0 = helper;
        val$completionConsumer = completionConsumer;
        val$handler = handler;
        val$mScreenshotTimeout = mScreenshotTimeout;
        val$myConn = myConn;
        $$robo$init();
        callConstructor(this, helper, looper, completionConsumer, handler, mScreenshotTimeout, myConn);
    }

    @Override
    public void handleMessage( android.os.Message msg ){
        // Routes through the cached call site rather than calling the private body directly, so
        // whatever target the bootstrap links is what runs.
        callHandleMessage(this, msg);
    }

    /**
     * Leaves every captured field null and skips callConstructor, so a message of code 1 would
     * fail on the null val$handler.
     */
    public ScreenshotHelper$1() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // The null check makes the initializing call run only once per instance, even though both
        // constructors call this method.
        if (__robo_data__ == null) {
            __robo_data__ = callInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Cell 0 keeps the constructor call site; if linking throws a LinkageError, that error is
     * stored and rethrown by get() on this and every later call.
     */
    static void callConstructor(ScreenshotHelper$1 instance, ScreenshotHelper helper, Looper looper, Consumer completionConsumer, Handler handler, Runnable mScreenshotTimeout, ServiceConnection myConn) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0,
                        Linkage.callsite(bootstrapHandle(), MethodHandles.lookup(), "__constructor__",
                                constructorCallType(), constructorHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, helper, looper, completionConsumer, handler, mScreenshotTimeout, myConn);
        } catch (Throwable ex) {
            // Any failure from the routed constructor, checked or not, is rethrown unchanged and
            // is not wrapped.
            throw Linkage.passThrowable(ex);
        }
    }

    /**
     * Cell 1 keeps the shared bootstrap handle; both call-site builders use it, so a lookup
     * failure here also stops constructor and handleMessage linking.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(1, null, Linkage.linkageError(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameters passed to callsite: lookup, name, call type, implementation
        // handle and the trailing int 0.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
                int.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType constructorCallType() {
        // Seven parameters: the receiver followed by the six constructor arguments.
        Class<?>[] parameters = {ScreenshotHelper$1.class, ScreenshotHelper.class, Looper.class, Consumer.class,
                Handler.class, Runnable.class, ServiceConnection.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // findSpecial puts the receiver before the six parameters of constructorImplType,
                // so the handle's type is (ScreenshotHelper$1, six args)void, which equals
                // constructorCallType.
                linked = Linkage.keep(2,
                        MethodHandles.lookup()
                        .findSpecial(ScreenshotHelper$1.class,
                        "$$robo$$com_android_internal_util_ScreenshotHelper_1$__constructor__", constructorImplType(),
                        ScreenshotHelper$1.class), null);
            } catch (ReflectiveOperationException ex) {
                // Reflective failures are turned into LinkageErrors so the one error type can be
                // stored and rethrown by get().
                linked = Linkage.keep(2, null, Linkage.linkageError(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType constructorImplType() {
        Class<?>[] parameters = {ScreenshotHelper.class, Looper.class, Consumer.class, Handler.class, Runnable.class,
                ServiceConnection.class};
        return MethodType.methodType(void.class, parameters);
    }

    static void callHandleMessage(ScreenshotHelper$1 instance, Message msg) {
        // Cell 3 keeps the handleMessage call site and follows the same store-once pattern as cell
        // 0.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3,
                        Linkage.callsite(bootstrapHandle(), MethodHandles.lookup(), "handleMessage",
                                handleMessageCallType(), handleMessageHandle(), 0),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(instance, msg);
        } catch (Throwable ex) {
            throw Linkage.passThrowable(ex);
        }
    }

    private static MethodType handleMessageCallType() {
        Class<?>[] parameters = {ScreenshotHelper$1.class, Message.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static MethodHandle handleMessageHandle() {
        // Cell 4 keeps the special handle to the private handler body, which is typed
        // (ScreenshotHelper$1, Message)void.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4,
                        MethodHandles.lookup()
                        .findSpecial(ScreenshotHelper$1.class,
                        "$$robo$$com_android_internal_util_ScreenshotHelper_1$handleMessage", handleMessageImplType(),
                        ScreenshotHelper$1.class), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(4, null, Linkage.linkageError(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType handleMessageImplType() {
        Class<?>[] parameters = {Message.class};
        return MethodType.methodType(void.class, parameters);
    }

    static Object callInitializing(ScreenshotHelper$1 instance) {
        // Cell 5 keeps the initializing call site; unlike the other two call sites, its bootstrap
        // gets no implementation handle or int argument.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.callsite(bootstrapInitHandle(), MethodHandles.lookup(), "initializing",
                        initializingType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
        } catch (Throwable ex) {
            throw Linkage.passThrowable(ex);
        }
    }

    private static MethodHandle bootstrapInitHandle() {
        // Cell 6 keeps the bootstrapInit handle, whose three-parameter type is given by
        // bootstrapInitType.
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6,
                        MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException ex) {
                linked = Linkage.keep(6, null, Linkage.linkageError(ex));
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapInitType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameters);
    }

    private static MethodType initializingType() {
        Class<?>[] parameters = {ScreenshotHelper$1.class};
        return MethodType.methodType(Object.class, parameters);
    }

    // Lazily linked call sites and handles, one cell each, keeping either the value or the linkage failure
    private static final class Linkage {
        /**
         * Seven cells, indexes 0 to 6, one for each value cached by the methods above.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first stored value wins; if two threads link at the same moment, both get
            // back whichever Linkage was stored first, even when the second thread built a
            // different one.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object callsite(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments[0..2] are the lookup, name and call type, so arguments[2] below is the
                // MethodType the caller requires.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, a bootstrap returning a target of type (Message)void for
                // handleMessage fails here, because the required type is (ScreenshotHelper$1,
                // Message)void.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Accepts only a bootstrap whose first parameter is a Lookup and that takes at
                // least two parameters; the result is then passed through an identity handle for
                // the Class in arguments[2].
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError linkageError(ReflectiveOperationException ex) {
            // An existing LinkageError cause is returned as it is; otherwise the type of the
            // exception selects the error, with IncompatibleClassChangeError as the default.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            // For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception itself.
            error.initCause(ex.getCause() == null ? ex : ex.getCause());
            return error;
        }

        // Rethrows any throwable unchecked
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException passThrowable(Throwable ex) throws T {
            // It never returns normally; the RuntimeException return type only lets callers write
            // "throw passThrowable(ex)" so the compiler accepts checked exceptions without
            // wrapping them.
            throw (T) ex;
        }
    }
}
