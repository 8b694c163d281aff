/*
 * Receives broadcast intents for a VendorPhoneSwitcher and, when the SIM state changes, records
 * the reported state for that phone and may resend RIL commands. The constructor and onReceive do
 * not run their bodies directly. Each calls a static site method, which links a CallSite once
 * through a bootstrap method from Robolectric's InvokeDynamicSupport and then invokes its target,
 * reaching the private $$robo$$ method that holds the real body. Linked sites, handles and linking
 * errors sit in the static Linkage.cells array, one slot each, shared by every instance. The
 * switcher constructor fills __robo_data__ through $$robo$init before it calls the constructor
 * site.
 */
package com.android.internal.telephony.vendor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class VendorPhoneSwitcher$1 extends BroadcastReceiver implements ShadowedObject {

    /**
     * Switcher whose log, SIM state arrays and RIL methods onReceive uses. Only the one-argument
     * constructor sets it, so instances from the no-argument constructor leave it null.
     */
    VendorPhoneSwitcher phoneSwitcher;

    /**
     * The constructor call site ends here with nothing to do, because the real constructor assigns
     * the field directly.
     */
    private void $$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_1$__constructor__(VendorPhoneSwitcher switcher) {
    }

    /**
     * Acts only on SIM_STATE_CHANGED and ignores every other action. Example: phone=1 with value
     * "ABSENT" sets mSimStates[1] to "ABSENT" and mDdsRequestSent[1] to false, and then checks
     * whether phone 1 needs a resend.
     */
    private final void $$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_1$onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
            String value = intent.getStringExtra("ss");
            // A missing phone extra yields -1, which SubscriptionManager.isValidPhoneId rejects,
            // so neither array is written.
            int phoneId = intent.getIntExtra("phone", -1);
            phoneSwitcher.log("mSimStateIntentReceiver: phoneId = " + phoneId + " value = " + value);
            // The two array writes below happen only for ids that this check accepts.
            if (SubscriptionManager.isValidPhoneId(phoneId)) {
                phoneSwitcher.mSimStates[phoneId] = value;
                // Putting the constant first means a null extra does not throw here, though the
                // null is still stored in mSimStates above.
                if ("ABSENT".equals(value)) {
                    phoneSwitcher.mDdsRequestSent[phoneId] = false;
                }
            }
            // Resends only when the SIM is ready and at least one connect failure has been
            // counted. A count of 0 skips the resend.
            if (phoneSwitcher.isSimReady(phoneId) && phoneSwitcher.getConnectFailureCount(phoneId) > 0) {
                phoneSwitcher.sendRilCommands(phoneId);
            }
        }
    }

    /**
     * Forwards to the $$robo$$ body, although the linked call site targets that $$robo$$ method
     * directly through constructorHandle.
     */
    private void __constructor__(VendorPhoneSwitcher switcher) {
        $$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_1$__constructor__(switcher);
    }

    /**
     * Order: assign the field, initialize __robo_data__, then run the constructor site with the
     * same switcher.
     */
    VendorPhoneSwitcher$1(VendorPhoneSwitcher switcher) {
        phoneSwitcher = switcher;
        $$robo$init();
        VendorPhoneSwitcher$1.constructorSite(this, switcher);
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(android.content.Context context, android.content.Intent intent) {
        VendorPhoneSwitcher$1.onReceiveSite(this, context, intent);
    }

    /**
     * Sets only __robo_data__, so phoneSwitcher remains null.
     */
    public VendorPhoneSwitcher$1() {
        $$robo$init();
    }

    /**
     * Per-instance object returned by the init call site, and null until $$robo$init runs.
     */
    public Object __robo_data__;

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    @Override
    protected void $$robo$init() {
        // The null check keeps the first result, so repeated calls do not run the init site again.
        if (__robo_data__ == null) {
            __robo_data__ = VendorPhoneSwitcher$1.initSite(this);
        }
    }

    /**
     * Slot 0. If bootstrapping throws a LinkageError, that error is stored in the slot, so get()
     * rethrows it on every later construction without a retry.
     */
    private static void constructorSite(VendorPhoneSwitcher$1 instance, VendorPhoneSwitcher phoneSwitcher) {
        // Linkage starts here:
        Linkage link= Linkage.cells.get(0);
        // keep returns whatever the cell holds after its compare-and-set. If another thread
        // linked first, its result is the one used.
        if (link == null) {
            try {
                // The arguments after the lookup follow bootstrapType: site name, call type
                // (receiver plus switcher), target handle and a trailing 0.
                link= Linkage.keep(0, Linkage.site(VendorPhoneSwitcher$1.bootstrapHandle(), MethodHandles.lookup(), "__constructor__", VendorPhoneSwitcher$1.constructorType(), VendorPhoneSwitcher$1.constructorHandle(), 0), null);
            } catch (LinkageError error) {
                link= Linkage.keep(0, null, error);
            }
        }
        // Invoking the call site
        try {
            ((CallSite) link.get()).getTarget().invokeExact(instance, phoneSwitcher);
        } catch (Throwable thrown) {
            // pass rethrows the caught throwable unchanged, checked or not. Its return type exists
            // only so this line can be written as a throw.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the static bootstrap method. A failed lookup is converted by failure and
     * cached as well, so this call and each later one throw it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage link= Linkage.cells.get(1);
        if (link == null) {
            try {
                link= Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", VendorPhoneSwitcher$1.bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                link= Linkage.keep(1, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                link= Linkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapType() {
        // The parameter list is lookup, String, MethodType, MethodHandle, int, which is the
        // argument shape that constructorSite and onReceiveSite pass to site.
        return MethodType.methodType(CallSite.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class});
    }

    /**
     * The receiver comes first, then the constructor argument. site compares the returned target's
     * type against exactly this.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{VendorPhoneSwitcher$1.class, VendorPhoneSwitcher.class});
    }

    private static MethodHandle constructorHandle() {
        Linkage link= Linkage.cells.get(2);
        if (link == null) {
            try {
                // findSpecial with this class as caller binds the private $$robo$$ method without
                // virtual dispatch. The resulting handle takes the receiver first, which matches
                // constructorType.
                link= Linkage.keep(2, MethodHandles.lookup().findSpecial(VendorPhoneSwitcher$1.class, "$$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_1$__constructor__", VendorPhoneSwitcher$1.constructorHandleType(), VendorPhoneSwitcher$1.class), null);
            } catch (ReflectiveOperationException ex) {
                link= Linkage.keep(2, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                link= Linkage.keep(2, null, ex);
            }
        }
        return (MethodHandle) link.get();
    }

    /**
     * The receiver is left out here because findSpecial prepends it as the leading parameter.
     */
    private static MethodType constructorHandleType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{VendorPhoneSwitcher.class});
    }

    /**
     * Slot 3 links the onReceive site the same way slot 0 does, with its target taken from
     * onReceiveHandle (slot 4).
     */
    private static void onReceiveSite(VendorPhoneSwitcher$1 instance, Context context, Intent intent) {
        // Linkage starts here:
        Linkage link= Linkage.cells.get(3);
        if (link == null) {
            try {
                link= Linkage.keep(3, Linkage.site(VendorPhoneSwitcher$1.bootstrapHandle(), MethodHandles.lookup(), "onReceive", VendorPhoneSwitcher$1.onReceiveSiteType(), VendorPhoneSwitcher$1.onReceiveHandle(), 0), null);
            } catch (LinkageError error) {
                link= Linkage.keep(3, null, error);
            }
        }
        // Invoking the call site
        try {
            ((CallSite) link.get()).getTarget().invokeExact(instance, context, intent);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType onReceiveSiteType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{VendorPhoneSwitcher$1.class, Context.class, Intent.class});
    }

    private static MethodHandle onReceiveHandle() {
        Linkage link= Linkage.cells.get(4);
        if (link == null) {
            try {
                // Binds the private onReceive body. Its full type is (VendorPhoneSwitcher$1,
                // Context, Intent)void, which equals onReceiveSiteType.
                link= Linkage.keep(4, MethodHandles.lookup().findSpecial(VendorPhoneSwitcher$1.class, "$$robo$$com_android_internal_telephony_vendor_VendorPhoneSwitcher_1$onReceive", VendorPhoneSwitcher$1.onReceiveHandleType(), VendorPhoneSwitcher$1.class), null);
            } catch (ReflectiveOperationException ex) {
                link= Linkage.keep(4, null, Linkage.failure(ex));
            } catch (LinkageError ex) {
                link= Linkage.keep(4, null, ex);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType onReceiveHandleType() {
        return MethodType.methodType(Void.TYPE, new Class<?>[]{Context.class, Intent.class});
    }

    /**
     * Slot 5 uses bootstrapInit with only a name and a type and no target handle. The target's
     * result becomes __robo_data__.
     */
    private static Object initSite(VendorPhoneSwitcher$1 instance) {
        // Linkage starts here:
        Linkage link= Linkage.cells.get(5);
        if (link == null) {
            try {
                link= Linkage.keep(5, Linkage.site(VendorPhoneSwitcher$1.initBootstrapHandle(), MethodHandles.lookup(), "initializing", VendorPhoneSwitcher$1.initSiteType()), null);
            } catch (LinkageError error) {
                link= Linkage.keep(5, null, error);
            }
        }
        // Invoking the call site
        try {
            // The (Object) cast gives the call the symbolic return type Object, which invokeExact
            // needs to match initSiteType exactly.
            return (Object) ((CallSite) link.get()).getTarget().invokeExact(instance);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 6 caches bootstrapInit. Its type, from initBootstrapType, has three parameters and no
     * handle or int.
     */
    private static MethodHandle initBootstrapHandle() {
        Linkage link= Linkage.cells.get(6);
        if (link == null) {
            try {
                link= Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", VendorPhoneSwitcher$1.initBootstrapType()), null);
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
        return MethodType.methodType(Object.class, new Class<?>[]{VendorPhoneSwitcher$1.class});
    }

    // Holds each lazily linked call site or handle, or the error raised while linking it.
    private static final class Linkage {

        /**
         * Seven slots, 0 to 6, one per site or handle above. compareAndSet only replaces null, so
         * a slot goes from null to a Linkage once and keeps it.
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
         * Only the first keep for a slot stores anything. A racing caller gets back the stored
         * Linkage, and its own value or error is dropped.
         */
        static Linkage keep(int n, Object value, LinkageError error) {
            cells.compareAndSet(n, null, new Linkage(value, error));
            return cells.get(n);
        }

        /**
         * A Linkage holds either an error or a value. The error is thrown on each call, so a
         * failed link never retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * args[2] is the MethodType supplied by the caller, so any difference in the target's
         * parameters or return type is rejected. Errors propagate as they are, and other
         * throwables are wrapped in BootstrapMethodError.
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

        static Object constant(MethodHandle bootstrapMethod, Object... args) {
            try {
                // Accepts only bootstrap methods with at least two parameters whose first is a
                // Lookup. args[2] must be a Class, and the identity handle casts the result to it,
                // so a result of another type ends in BootstrapMethodError.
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
         * Maps lookup failures to errors: IllegalAccessException to IllegalAccessError,
         * NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to NoSuchFieldError,
         * and all others to IncompatibleClassChangeError. A cause that is already a LinkageError
         * is returned as it is.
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

                // Keeps the underlying cause, or the exception itself when it has none.
                error.initCause(roe.getCause() == null ? roe : roe.getCause());
                return error;
            }
        }

        /**
         * The unchecked cast to T lets a checked throwable leave callers that declare no throws
         * clause. At run time e is thrown unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
