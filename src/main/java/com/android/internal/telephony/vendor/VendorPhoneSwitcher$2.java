/*
 * Runs one DDS switch retry for a stored phone id on a VendorPhoneSwitcher. It always logs the
 * attempt; if the switcher still accepts the id for a retry it resends RIL commands, and otherwise
 * it logs the abandonment and resets that phone's connect failure count. The constructor and run
 * each call a static site method that links a CallSite once through Robolectric's
 * InvokeDynamicSupport and then invokes the private $$robo$$ method holding the body. Linked
 * sites, handles and linking errors are shared by all instances through the seven slots of
 * Linkage.cells. The two-argument constructor sets both fields and __robo_data__ before its call
 * site runs.
 */
package com.android.internal.telephony.vendor;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class VendorPhoneSwitcher$2 implements Runnable, ShadowedObject {

    /**
     * Phone that the retry targets, passed unchanged to the switcher in run. Instances from the
     * no-argument constructor leave it at 0.
     */
    int phoneId;
    /**
     * Only the two-argument constructor sets this, so the no-argument constructor leaves it null.
     */
    VendorPhoneSwitcher phoneSwitcher;

    /**
     * The constructor call site ends here. Both fields are already assigned by the real
     * constructor.
     */
    private void $$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_2$__constructor__(VendorPhoneSwitcher switcher, int retryPhoneId) {
    }

    /**
     * Example: phoneId 1 accepted leads to sendRilCommands(1). If it is rejected, a second log
     * line is written and resetConnectFailureCount(1) is called.
     */
    private final void $$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_2$run() {
        phoneSwitcher.log("Running DDS switch retry");

        if (phoneSwitcher.isPhoneIdValidForRetry(phoneId)) {
            phoneSwitcher.sendRilCommands(phoneId);
        } else {
            phoneSwitcher.log("Abandon DDS switch retry");
            phoneSwitcher.resetConnectFailureCount(phoneId);
        }
    }

    private void __constructor__(VendorPhoneSwitcher switcher, int retryPhoneId) {
        $$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_2$__constructor__(switcher, retryPhoneId);
    }

    /**
     * Fields are set before $$robo$init and before the constructor site, so both hold their values
     * by the time the site runs.
     */
    VendorPhoneSwitcher$2(VendorPhoneSwitcher switcher, int retryPhoneId) {
        phoneSwitcher = switcher;
        phoneId = retryPhoneId;
        $$robo$init();
        VendorPhoneSwitcher$2.constructorSite(this, switcher, retryPhoneId);
    }

    @Override // java.lang.Runnable
    public void run() {
        // Goes through runSite, which links slot 3 once and then calls the $$robo$$ run on this
        // instance.
        VendorPhoneSwitcher$2.runSite(this);
    }

    /**
     * Only __robo_data__ is initialized; phoneId stays 0 and phoneSwitcher stays null.
     */
    public VendorPhoneSwitcher$2() {
        $$robo$init();
    }

    /**
     * Filled once from the init call site, and null before $$robo$init.
     */
    public Object __robo_data__;

    public Object $$robo$getData() {
        return __robo_data__;
    }

    protected void $$robo$init() {
        // The guard keeps the first init result if $$robo$init is called again.
        if (__robo_data__ == null) {
            __robo_data__ = VendorPhoneSwitcher$2.initSite(this);
        }
    }

    /**
     * Slot 0. A LinkageError from bootstrapping is stored, so each later construction rethrows it
     * instead of linking again.
     */
    private static void constructorSite(VendorPhoneSwitcher$2 instance, VendorPhoneSwitcher phoneSwitcher, int phoneId) {
        // Linkage starts here:
        Linkage link= Linkage.cells.get(0);
        // keep returns the value that ended up in the cell, so a thread that loses the race uses
        // the winner's call site.
        if (link == null) {
            try {
                link= Linkage.keep(0, Linkage.site(VendorPhoneSwitcher$2.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", VendorPhoneSwitcher$2.constructorType(), VendorPhoneSwitcher$2.constructorHandle(), 0), null);
            } catch (LinkageError error) {
                link= Linkage.keep(0, null, error);
            }
        }
        // Invoking the call site
        try {
            ((CallSite) link.get()).getTarget().invokeExact(instance, phoneSwitcher, phoneId);
        } catch (Throwable thrown) {
            // The throwable leaves unwrapped, whether checked or unchecked.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the bootstrap method. A lookup failure is converted by failure and stored, so
     * it is thrown on every call.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage link= Linkage.cells.get(1);
        if (link == null) {
            try {
                link= Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", VendorPhoneSwitcher$2.bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                link= Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                link= Linkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        // This shape matches the five-element argument lists passed to site by constructorSite and
        // runSite.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
    }

    private static MethodType constructorType() {
        // Integer.TYPE is the primitive int class, matching the int parameter. The boxed Integer
        // class would fail site's type check.
        return MethodType.methodType(Void.TYPE, new Class<?>[]{VendorPhoneSwitcher$2.class, VendorPhoneSwitcher.class, Integer.TYPE});
    }

    private static MethodHandle constructorHandle() {
        Linkage link= Linkage.cells.get(2);
        if (link == null) {
            try {
                // findSpecial binds the private $$robo$$ constructor body. The receiver is
                // prepended, giving (VendorPhoneSwitcher$2, VendorPhoneSwitcher, int)void, which
                // equals constructorType.
                link= Linkage.keep(2, MethodHandles.lookup().findSpecial(VendorPhoneSwitcher$2.class, "$$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_2$__constructor__", VendorPhoneSwitcher$2.constructorHandleType(), VendorPhoneSwitcher$2.class), null);
            } catch (ReflectiveOperationException ex) {
                link= Linkage.keep(2, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                link= Linkage.keep(2, null, ex);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType constructorHandleType() {
        // The receiver is omitted because findSpecial adds it.
        return MethodType.methodType(Void.TYPE, new Class<?>[]{VendorPhoneSwitcher.class, Integer.TYPE});
    }

    /**
     * Slot 3 links the run site with its target from runHandle (slot 4), then invokes it with only
     * the instance.
     */
    private static void runSite(VendorPhoneSwitcher$2 instance) {
        // Linkage starts here:
        Linkage link= Linkage.cells.get(3);
        if (link == null) {
            try {
                link= Linkage.keep(3, Linkage.site(VendorPhoneSwitcher$2.bootstrapHandle(), MethodHandles.lookup(), "run", VendorPhoneSwitcher$2.runSiteType(), VendorPhoneSwitcher$2.runHandle(), 0), null);
            } catch (LinkageError error) {
                link= Linkage.keep(3, null, error);
            }
        }
        // Invoking the call site
        try {
            ((CallSite) link.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType runSiteType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{VendorPhoneSwitcher$2.class});
    }

    private static MethodHandle runHandle() {
        Linkage link= Linkage.cells.get(4);
        if (link == null) {
            try {
                link= Linkage.keep(4, MethodHandles.lookup().findSpecial(VendorPhoneSwitcher$2.class, "$$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_2$run", VendorPhoneSwitcher$2.runHandleType(), VendorPhoneSwitcher$2.class), null);
            } catch (ReflectiveOperationException ex) {
                link= Linkage.keep(4, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                link= Linkage.keep(4, null, ex);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType runHandleType() {
        // No parameters; with the receiver added by findSpecial the handle type is
        // (VendorPhoneSwitcher$2)void, equal to runSiteType.
        return MethodType.methodType(Void.TYPE, new Class<?>[0]);
    }

    /**
     * Slot 5 links through bootstrapInit with only a name and a type, and the target's result
     * becomes __robo_data__.
     */
    private static Object initSite(VendorPhoneSwitcher$2 instance) {
        // Linkage starts here:
        Linkage link= Linkage.cells.get(5);
        if (link == null) {
            try {
                link= Linkage.keep(5, Linkage.site(VendorPhoneSwitcher$2.initBootstrapHandle(), MethodHandles.lookup(), "initializing", VendorPhoneSwitcher$2.initSiteType()), null);
            } catch (LinkageError error) {
                link= Linkage.keep(5, null, error);
            }
        }
        // Invoking the call site
        try {
            // The (Object) cast makes the symbolic return type Object, as invokeExact requires for
            // initSiteType.
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6 caches bootstrapInit, whose three-parameter type comes from initBootstrapType.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage link= Linkage.cells.get(6);
        if (link == null) {
            try {
                link= Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", VendorPhoneSwitcher$2.initBootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                link= Linkage.keep(6, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                link= Linkage.keep(6, null, ex);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType initBootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType initSiteType() {
        return MethodType.methodType(Object.class, new Class<?>[]{VendorPhoneSwitcher$2.class});
    }

    // Holds each lazily linked call site or handle, or the error raised while linking it.
    private static final class Linkage {

        /**
         * Slots 0 to 6 each change at most once, from null to a Linkage, because compareAndSet
         * only replaces null.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            super();
            this.value= value;
            this.error= error;
        }

        /**
         * Returns whatever the slot holds after the attempt, so every caller ends up with the same
         * Linkage for that slot.
         */
        static Linkage keep(int n, Object value, LinkageError error) {
            cells.compareAndSet(n, null, new Linkage(value, error));
            return cells.get(n);
        }

        /**
         * A stored error is thrown on each access, so a failed link is not retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * The target type must equal args[2], the caller's MethodType. Errors pass through, and
         * any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrapMethod, Object... args) {
            try {
                Object result= bootstrapMethod.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return result;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Needs a bootstrap method with at least two parameters whose first is a Lookup, and a
         * Class in args[2]. The identity handle casts the result to that class, and a mismatch is
         * wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                if (bootstrapMethod.type().parameterCount() >= 2 && bootstrapMethod.type().parameterType(0) == MethodHandles.Lookup.class) {
                    MethodHandle invoker= MethodHandles.identity((Class<?>) args[2]);
                    Object result= bootstrapMethod.invokeWithArguments(args);
                    return invoker.invoke(result);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Converts a reflective lookup failure to the matching LinkageError subtype, falling back
         * to IncompatibleClassChangeError. A cause that is already a LinkageError is returned
         * directly.
         */
        static LinkageError failure(ReflectiveOperationException roe) {
            if (roe.getCause() instanceof LinkageError) {
                return (LinkageError) roe.getCause();
            } else {
                LinkageError error= new IncompatibleClassChangeError(roe.getMessage());
                if (roe instanceof IllegalAccessException) {
                    error= new IllegalAccessError(roe.getMessage());
                }

                if (roe instanceof NoSuchMethodException) {
                    error= new NoSuchMethodError(roe.getMessage());
                }

                if (roe instanceof NoSuchFieldException) {
                    error= new NoSuchFieldError(roe.getMessage());
                }

                // Attaches the underlying cause, or the exception itself if there is none.
                error.initCause(roe.getCause() == null ? roe : roe.getCause());
                return error;
            }
        }

        /**
         * Casting to the type parameter lets checked throwables escape without being declared. The
         * same object is thrown.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
