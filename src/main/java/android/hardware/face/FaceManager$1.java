/*
 * Receives face-service callbacks and turns each into a Message posted on the outer FaceManager's
 * mHandler. No public callback runs its body directly. Each goes through a static call* helper
 * that lazily links a CallSite via Robolectric's InvokeDynamicSupport.bootstrap, handing it a
 * handle to the matching private $$robo$$ method, and then invokes that site's target. Linked
 * sites, handles and link failures are cached in the static Linkage.cells array, one fixed index
 * per item and shared by all instances. The one-argument constructor fills __robo_data__ through a
 * separate "initializing" call site before the constructor call site is used.
 */
package android.hardware.face;

import com.android.internal.os.SomeArgs;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class FaceManager$1 extends IFaceServiceReceiver.Stub implements ShadowedObject {
	/**
	 * Stays null until $$robo$init stores whatever the initializing call site returns;
	 * $$robo$getData hands this value out.
	 */
	public Object __robo_data__;
	/**
	 * Outer manager whose mHandler receives every posted message; only the one-argument
	 * constructor assigns it.
	 */
	FaceManager this$0;

	/**
	 * Calls the empty body directly, bypassing the call site that callConstructor links under the
	 * same name.
	 */
	private void __constructor__(FaceManager this$0) {
		$$robo$$android_hardware_face_FaceManager_1$__constructor__(this$0);
	}

	/**
	 * Empty body that constructorHandle binds; the target chosen by the bootstrap decides whether
	 * it runs.
	 */
	private void $$robo$$android_hardware_face_FaceManager_1$__constructor__(FaceManager this$0) {
	}

	/**
	 * The order matters: __robo_data__ is filled by $$robo$init before callConstructor dispatches,
	 * so the constructor call site already sees initialized data.
	 */
	FaceManager$1(FaceManager manager) {
		this$0 = manager;
		super();
		$$robo$init();
		callConstructor(this, manager);
	}

	@Override
	public void onEnrollResult(final long deviceId, final int faceId, final int remaining) {
		// Goes through call site cell 3 instead of calling the private body, so whatever target
		// the bootstrap links is what runs.
		callOnEnrollResult(this, deviceId, faceId, remaining);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onEnrollResult(final long deviceId,
			final int faceId, final int remaining) {
		// Packs what=100, arg1=remaining, arg2=0 and a new Face built from a null first argument,
		// faceId and deviceId as obj; e.g. faceId 7, remaining 2 on device 5 gives arg1 2 and
		// Face(null, 7, 5).
		this.this$0.mHandler.obtainMessage(100, remaining, 0,
				new Face(null, faceId, deviceId)).sendToTarget();
	}

	@Override
	public void onAcquired(final long deviceId, final int acquireInfo, final int vendorCode) {
		callOnAcquired(this, deviceId, acquireInfo, vendorCode);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onAcquired(final long deviceId,
			final int acquireInfo, final int vendorCode) {
		// acquireInfo and vendorCode fill the two int slots, so deviceId has to travel boxed as a
		// Long in obj.
		this.this$0.mHandler.obtainMessage(101, acquireInfo, vendorCode, Long.valueOf(deviceId))
				.sendToTarget();
	}

	@Override
	public void onAuthenticationSucceeded(final long deviceId, final Face face, final int userId,
			final boolean isStrongBiometric) {
		callOnAuthenticationSucceeded(this, deviceId, face, userId, isStrongBiometric);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onAuthenticationSucceeded(
			final long deviceId, final Face face, final int userId,
			final boolean isStrongBiometric) {
		// deviceId is not forwarded; the strong flag is encoded in arg2, e.g. userId 10 with a
		// strong biometric gives arg1 10, arg2 1.
		this.this$0.mHandler.obtainMessage(102, userId, (isStrongBiometric ? 1 : 0), face)
				.sendToTarget();
	}

	@Override
	public void onAuthenticationFailed(final long deviceId) {
		callOnAuthenticationFailed(this, deviceId);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onAuthenticationFailed(
			final long deviceId) {
		// Only the what code 103 is sent; deviceId is dropped and arg1, arg2 and obj carry
		// nothing.
		this.this$0.mHandler.obtainMessage(103).sendToTarget();
	}

	@Override
	public void onError(final long deviceId, final int error, final int vendorCode) {
		callOnError(this, deviceId, error, vendorCode);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onError(final long deviceId,
			final int error, final int vendorCode) {
		// deviceId is autoboxed to a Long and sent as obj, with error in arg1 and vendorCode in
		// arg2.
		this.this$0.mHandler.obtainMessage(104, error, vendorCode, deviceId).sendToTarget();
	}

	@Override
	public void onRemoved(final long deviceId, final int faceId, final int remaining) {
		callOnRemoved(this, deviceId, faceId, remaining);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onRemoved(final long deviceId,
			final int faceId, final int remaining) {
		// Same packing as the enroll result, under what=105: remaining in arg1, 0 in arg2, a new
		// Face in obj.
		this.this$0.mHandler.obtainMessage(105, remaining, 0,
				new Face(null, faceId, deviceId)).sendToTarget();
	}

	@Override
	public void onEnumerated(final long deviceId, final int faceId, final int remaining) {
		callOnEnumerated(this, deviceId, faceId, remaining);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onEnumerated(final long deviceId,
			final int faceId, final int remaining) {
	}

	@Override
	public void onFeatureSet(boolean success, int feature) {
		callOnFeatureSet(this, success, feature);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onFeatureSet(boolean success,
			int feature) {
		// feature goes in arg1 and success travels boxed as a Boolean in obj.
		this.this$0.mHandler.obtainMessage(107, feature, 0, Boolean.valueOf(success))
				.sendToTarget();
	}

	@Override
	public void onFeatureGet(boolean success, int feature, boolean value) {
		callOnFeatureGet(this, success, feature, value);
	}

	private final void $$robo$$android_hardware_face_FaceManager_1$onFeatureGet(boolean success,
			int feature, boolean value) {
		// Two booleans plus an int don't fit obtainMessage's two int slots and one object, so they
		// are packed into a SomeArgs sent as obj: success and value autoboxed into arg1 and arg2,
		// feature in argi1.
		SomeArgs args = SomeArgs.obtain();
		args.arg1 = success;
		args.argi1 = feature;
		args.arg2 = value;
		this.this$0.mHandler.obtainMessage(106, args).sendToTarget();
	}


	/**
	 * Links and invokes call site cell 0; every call* helper below follows this same read,
	 * link-on-miss, invoke pattern.
	 */
	private static void callConstructor(FaceManager$1 receiver, FaceManager manager) {
            // Two threads may both find the cell empty and both link, but keep stores only the
            // first result and returns it, so they end up invoking the same entry.
            Linkage linked = Linkage.cells.get(0);
            if (linked == null) {
                try {
                    // constructorHandle() and bootstrapHandle() throw their own cached
                    // LinkageError when they failed, and that error is caught below and cached in
                    // cell 0 as well.
                    linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
                } catch (LinkageError e) {
                    // Caching the error means every later call rethrows it from get() instead of
                    // trying to link again.
                    linked = Linkage.keep(0, null, e);
                }
            }
            // invokeExact demands that the static argument types match constructorType exactly,
            // (FaceManager$1, FaceManager)void; changing a parameter type here alone raises
            // WrongMethodTypeException.
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, manager);
            } catch (Throwable t) {
                // Rethrows the original Throwable unchanged, checked or not, instead of wrapping
                // it.
                throw Linkage.pass(t);
            }
    }
	/**
	 * The receiver comes first because the linked target takes it as an explicit argument.
	 */
	private static MethodType constructorType() {
        return MethodType.methodType(void.class, new Class<?>[] { FaceManager$1.class, FaceManager.class });
    }
	/**
	 * Resolves and caches the handle to the private constructor body in cell 2.
	 */
	private static MethodHandle constructorHandle() {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                // findSpecial with FaceManager$1 as the special caller binds the private method
                // non-virtually and prepends the receiver, so the handle's type becomes
                // (FaceManager$1, FaceManager)void, which equals constructorType.
                linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$__constructor__", constructorImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                // failure converts the reflective exception into the matching LinkageError so one
                // error type is cached.
                linked = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(2, null, e);
            }
        }
        // Either returns the handle or throws the cached LinkageError.
        return (MethodHandle) linked.get();
    }
	/**
	 * Leaves out the receiver because findSpecial adds it as the leading parameter.
	 */
	private static MethodType constructorImplType() {
        return MethodType.methodType(void.class, new Class<?>[] { FaceManager.class });
    }
	/**
	 * Uses cell 3 for the call site; its implementation handle lives in cell 4.
	 */
	private static void callOnEnrollResult(FaceManager$1 receiver, long deviceId, int faceId,
			int remaining) {
            Linkage linked = Linkage.cells.get(3);
            if (linked == null) {
                try {
                    linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onEnrollResult", eventType(), onEnrollResultHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(3, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, deviceId, faceId, remaining);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	/**
	 * Shared by the enroll, acquired, error, removed and enumerated sites, since each takes (long,
	 * int, int) after the receiver; editing it changes all five.
	 */
	private static MethodType eventType() {
        return MethodType.methodType(void.class, new Class<?>[] { FaceManager$1.class, long.class, int.class, int.class });
    }
	/**
	 * findSpecial yields (FaceManager$1, long, int, int)void, matching eventType, which
	 * Linkage.site checks against the target.
	 */
	private static MethodHandle onEnrollResultHandle() {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onEnrollResult", eventImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(4, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	/**
	 * Shared implementation type for the same five callbacks, without the receiver.
	 */
	private static MethodType eventImplType() {
        return MethodType.methodType(void.class, new Class<?>[] { long.class, int.class, int.class });
    }
	/**
	 * Cell 5 holds the call site and cell 6 its handle; the types are shared with enroll.
	 */
	private static void callOnAcquired(FaceManager$1 receiver, long deviceId, int acquireInfo,
			int vendorCode) {
            Linkage linked = Linkage.cells.get(5);
            if (linked == null) {
                try {
                    linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onAcquired", eventType(), onAcquiredHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(5, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, deviceId, acquireInfo, vendorCode);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	private static MethodHandle onAcquiredHandle() {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onAcquired", eventImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(6, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	/**
	 * Cells 7 and 8; this callback needs its own types because it carries a Face and a boolean.
	 */
	private static void callOnAuthenticationSucceeded(FaceManager$1 receiver, long deviceId, Face face,
			int userId, boolean isStrongBiometric) {
            Linkage linked = Linkage.cells.get(7);
            if (linked == null) {
                try {
                    linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onAuthenticationSucceeded", authSucceededType(), onAuthSucceededHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(7, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, deviceId, face, userId, isStrongBiometric);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	/**
	 * The argument order must match the invokeExact call above: receiver, long, Face, int,
	 * boolean.
	 */
	private static MethodType authSucceededType() {
        return MethodType.methodType(void.class, new Class<?>[] { FaceManager$1.class, long.class, Face.class, int.class, boolean.class });
    }
	private static MethodHandle onAuthSucceededHandle() {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onAuthenticationSucceeded", authSucceededImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(8, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	private static MethodType authSucceededImplType() {
        return MethodType.methodType(void.class, new Class<?>[] { long.class, Face.class, int.class, boolean.class });
    }
	/**
	 * Cells 9 and 10; the type carries only the receiver and deviceId.
	 */
	private static void callOnAuthenticationFailed(FaceManager$1 receiver, long deviceId) {
            Linkage linked = Linkage.cells.get(9);
            if (linked == null) {
                try {
                    linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onAuthenticationFailed", authFailedType(), onAuthFailedHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(9, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, deviceId);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	private static MethodType authFailedType() {
        return MethodType.methodType(void.class, new Class<?>[] { FaceManager$1.class, long.class });
    }
	private static MethodHandle onAuthFailedHandle() {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onAuthenticationFailed", authFailedImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(10, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(10, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	private static MethodType authFailedImplType() {
        return MethodType.methodType(void.class, new Class<?>[] { long.class });
    }
	/**
	 * Cells 11 and 12, reusing eventType because error and vendorCode are both ints.
	 */
	private static void callOnError(FaceManager$1 receiver, long deviceId, int error, int vendorCode) {
            Linkage linked = Linkage.cells.get(11);
            if (linked == null) {
                try {
                    linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onError", eventType(), onErrorHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(11, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, deviceId, error, vendorCode);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	private static MethodHandle onErrorHandle() {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onError", eventImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(12, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(12, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	/**
	 * Cells 13 and 14, again reusing the shared event types.
	 */
	private static void callOnRemoved(FaceManager$1 receiver, long deviceId, int faceId, int remaining) {
            Linkage linked = Linkage.cells.get(13);
            if (linked == null) {
                try {
                    linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onRemoved", eventType(), onRemovedHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(13, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, deviceId, faceId, remaining);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	private static MethodHandle onRemovedHandle() {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onRemoved", eventImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(14, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(14, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	/**
	 * Cells 15 and 16; the site is linked and invoked like the others even though the private body
	 * does nothing.
	 */
	private static void callOnEnumerated(FaceManager$1 receiver, long deviceId, int faceId,
			int remaining) {
            Linkage linked = Linkage.cells.get(15);
            if (linked == null) {
                try {
                    linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onEnumerated", eventType(), onEnumeratedHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(15, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, deviceId, faceId, remaining);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	private static MethodHandle onEnumeratedHandle() {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onEnumerated", eventImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(16, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(16, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	/**
	 * Cells 17 and 18 with their own (boolean, int) types.
	 */
	private static void callOnFeatureSet(FaceManager$1 receiver, boolean success, int feature) {
            Linkage linked = Linkage.cells.get(17);
            if (linked == null) {
                try {
                    linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onFeatureSet", featureSetType(), onFeatureSetHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(17, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, success, feature);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	private static MethodType featureSetType() {
        return MethodType.methodType(void.class, new Class<?>[] { FaceManager$1.class, boolean.class, int.class });
    }
	private static MethodHandle onFeatureSetHandle() {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onFeatureSet", featureSetImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(18, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(18, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	private static MethodType featureSetImplType() {
        return MethodType.methodType(void.class, new Class<?>[] { boolean.class, int.class });
    }
	/**
	 * Cells 19 and 20 with (boolean, int, boolean) types.
	 */
	private static void callOnFeatureGet(FaceManager$1 receiver, boolean success, int feature,
			boolean value) {
            Linkage linked = Linkage.cells.get(19);
            if (linked == null) {
                try {
                    linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onFeatureGet", featureGetType(), onFeatureGetHandle(), 0), null);
                } catch (LinkageError e) {
                    linked = Linkage.keep(19, null, e);
                }
            }
            try {
                ((CallSite)linked.get()).getTarget().invokeExact(receiver, success, feature, value);
            } catch (Throwable t) {
                throw Linkage.pass(t);
            }
    }
	private static MethodType featureGetType() {
        return MethodType.methodType(void.class, new Class<?>[] { FaceManager$1.class, boolean.class, int.class, boolean.class });
    }
	private static MethodHandle onFeatureGetHandle() {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, MethodHandles.lookup().findSpecial(FaceManager$1.class, "$$robo$$android_hardware_face_FaceManager_1$onFeatureGet", featureGetImplType(), FaceManager$1.class), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(20, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(20, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	private static MethodType featureGetImplType() {
        return MethodType.methodType(void.class, new Class<?>[] { boolean.class, int.class, boolean.class });
    }
	@Override
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = callInitializing(this);
        }
    }

    /**
     * Cell 21 is linked through bootstrapInit with only lookup, name and type, with no
     * implementation handle and no int argument.
     */
    private static Object callInitializing(FaceManager$1 receiver) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                // Linkage.site verifies that the returned target's type equals initType,
                // (FaceManager$1)Object.
                linked = Linkage.keep(21, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                linked = Linkage.keep(21, null, e);
            }
        }
        try {
            // The cast to Object is needed so invokeExact's expected return type matches the
            // site's Object return exactly.
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    /**
     * Looks up InvokeDynamicSupport.bootstrapInit once and caches it in cell 22, or caches the
     * converted failure.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(22, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(22, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
    /**
     * Three-parameter bootstrap signature: Lookup, call name, call type, returning a CallSite.
     */
    private static MethodType bootstrapInitType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }
	private static MethodType initType() {
        return MethodType.methodType(Object.class, new Class<?>[] { FaceManager$1.class });
    }
	@Override
    public Object $$robo$getData() {
        return __robo_data__;
    }
	/**
	 * Cell 1 is shared by every non-init call site, so a failed lookup here makes all of them fail
	 * with the same cached error.
	 */
	private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linked = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }
	/**
	 * Five parameters: Lookup, call name, call type, implementation handle and an int, which every
	 * caller passes as 0.
	 */
	private static MethodType bootstrapType() {
        return MethodType.methodType(CallSite.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class });
    }
	// Lazily linked call sites and method handles, cached per cell index; link failures are cached too.
	private static final class Linkage {
        /**
         * Indexes 0 to 22 are all used: 0 and 2 for the constructor, 1 for the bootstrap, 3 to 20
         * as site/handle pairs per callback, 21 for the initializing site and 22 for
         * bootstrapInit.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
        /**
         * Holds the linked CallSite or MethodHandle, or null when linking failed.
         */
        final Object value;
        /**
         * Non-null only for a failed link; get() throws it in preference to value.
         */
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * compareAndSet installs only into an empty cell, so the first result wins and the
         * returned entry is whatever the cell holds afterward, possibly another thread's.
         */
        static Linkage keep(int cell, Object linked, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(linked, error));
            return cells.get(cell);
        }
        Object get() {
            // A cached failure is rethrown on every access, as the same error instance each time.
            if (error != null) throw error;
            return value;
        }
        /**
         * args is (lookup, name, type, ...), so args[2] is the expected MethodType the target must
         * have.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object linked = bootstrap.invokeWithArguments(args);
                // A bootstrap returning something other than a CallSite becomes a
                // ClassCastException, which is wrapped below.
                if (!(linked instanceof CallSite)) throw new ClassCastException();
                // Type equality is checked here because invokeExact on a mismatched target would
                // otherwise fail only at call time.
                if (!((CallSite)linked).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return linked;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Any other throwable is wrapped in BootstrapMethodError, which is a LinkageError
                // and so gets cached too.
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Resolves a constant instead of a call site: it requires a bootstrap whose first
         * parameter is a Lookup and whose parameter count is at least 2.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                // Passing the bootstrap result through identity for args[2] with invoke converts
                // it to that class, so an incompatible value fails with an exception that is
                // wrapped below.
                return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned as is, without a new
            // wrapper.
            if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
            // The default is IncompatibleClassChangeError; the checks after it override it, e.g. a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            // The cause is the original exception's own cause when there is one, otherwise the
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }
        /**
         * The cast to the inferred T, which callers leave as RuntimeException, lets a checked
         * Throwable escape undeclared; the method never returns, and callers write throw before it
         * to satisfy Java's definite-exit rules.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T)t;
        }
    }
	/**
	 * This constructor only initializes __robo_data__: it leaves this$0 null and does not go
	 * through callConstructor.
	 */
	public FaceManager$1() {
        $$robo$init();
    }
}
