/*
 * Tracks render-thread position updates for a SurfaceView and keeps its surface control in step.
 * positionChanged records a new rectangle and forwards it through setParentSpaceRectangle, while
 * positionLost hides the surface and may release its controls. Each public method, and the
 * one-argument constructor, goes through a static call helper. That helper lazily links a CallSite
 * from InvokeDynamicSupport.bootstrap, passing it a direct handle to the matching private $$robo$$
 * body, and then invokes the site's target. Linked objects and linkage errors are cached once per
 * slot in the shared Linkage table, so every later call reuses them.
 */
package android.view;

import android.graphics.RenderNode;
import android.util.Log;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SurfaceView$1 implements RenderNode.PositionUpdateListener, ShadowedObject {

          private void $$robo$$android_view_SurfaceView_1$__constructor__(SurfaceView surfaceView) {
          }
  
          /**
           * Body behind positionChanged. It runs only while a surface control exists and the
           * reported rectangle differs from the last one recorded.
           */
          private final void $$robo$$android_view_SurfaceView_1$positionChanged(long frameNumber, int left, int top, int right, int bottom) {
        if (surfaceView.mSurfaceControl == null) {
            return;
        }
        // The flag is set under mSurfaceControlLock, the same lock positionLost holds when it
        // clears the flag.
        synchronized (surfaceView.mSurfaceControlLock) {
            surfaceView.mRtHandlingPositionUpdates = true;
        }
        // A repeated rectangle is dropped. For example, two calls with (0, 0, 100, 50) forward
        // only the first.
        if (surfaceView.mRTLastReportedPosition.left == left && surfaceView.mRTLastReportedPosition.top == top
                && surfaceView.mRTLastReportedPosition.right == right
                && surfaceView.mRTLastReportedPosition.bottom == bottom) {
            return;
        }
        // The rectangle is stored before forwarding, so a call that throws still counts as
        // reported. Any exception is logged and never escapes the callback.
        try {
            surfaceView.mRTLastReportedPosition.set(left, top, right, bottom);
            surfaceView.setParentSpaceRectangle(surfaceView.mRTLastReportedPosition, frameNumber);
        } catch (Exception ex) {
            Log.e("SurfaceView", "Exception from repositionChild", ex);
        }
          }
  
          /**
           * Body behind positionLost. It hides the surface in one transaction and applies the
           * render-thread transaction itself unless a BLAST transaction carries the update.
           */
          private final void $$robo$$android_view_SurfaceView_1$positionLost(long frameNumber) {
        final ViewRootImpl viewRoot = surfaceView.getViewRootImpl();
        // useBLAST can be true only when viewRoot is non-null, so the BLAST branch of the
        // transaction choice below always gets the sync transaction.
        final boolean useBLAST = viewRoot != null && viewRoot.isDrawingToBLASTTransaction();
        // The last position is cleared even when there is no surface control, so the next
        // positionChanged with a non-empty rectangle is not skipped as a duplicate.
        surfaceView.mRTLastReportedPosition.setEmpty();
        if (surfaceView.mSurfaceControl == null) {
            return;
        }
        // Use the transaction from ViewRootImpl if we're BLASTSyncing, otherwise
        // use the RenderThread transaction.
        final SurfaceControl.Transaction surfaceUpdateTransaction =
                useBLAST ? (viewRoot != null ? viewRoot.getBLASTSyncTransaction() :
                    surfaceView.mRtTransaction) :
                    surfaceView.mRtTransaction;
        synchronized (surfaceView.mSurfaceControlLock) {
            // Deferral to a frame happens only on the render-thread path, for a positive frame
            // number and a valid root surface.
            if (frameNumber > 0 && viewRoot != null && !useBLAST) {
                if (viewRoot.mSurface.isValid()) {
                    surfaceView.mRtTransaction.deferTransactionUntil(surfaceView.mSurfaceControl,
                            viewRoot.getRenderSurfaceControl(), frameNumber);
                }
            }
            surfaceUpdateTransaction.hide(surfaceView.mSurfaceControl);
            // Release happens once per request: the flag is reset, and both removals are queued
            // before the fields are nulled.
            if (surfaceView.mRtReleaseSurfaces) {
                surfaceView.mRtReleaseSurfaces = false;
                surfaceView.mRtTransaction.remove(surfaceView.mSurfaceControl);
                surfaceView.mRtTransaction.remove(surfaceView.mBackgroundControl);
                surfaceView.mSurfaceControl = null;
                surfaceView.mBackgroundControl = null;
            }
            surfaceView.mRtHandlingPositionUpdates = false;
        }
        // Apply the RenderThread transaction unless the ViewRootImpl's BLAST transaction
        // carries the update.
        if (!useBLAST || viewRoot == null) {
            // Queued hide, deferral and removals take effect only here. On the BLAST path, the
            // owner of the sync transaction applies them.
            surfaceView.mRtTransaction.apply();
        }
          }

          private void __constructor__(SurfaceView surfaceView) {
 $$robo$$android_view_SurfaceView_1$__constructor__(surfaceView);
}

              /**
               * The field is assigned before data setup and dispatch, so the dispatched
               * constructor body and later position callbacks see the view.
               */
              SurfaceView$1(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        $$robo$init();
        callConstructor(this, surfaceView);
    }

    /**
     * Per-instance data returned by initData, filled at most once by $$robo$init.
     */
    public Object __robo_data__;
    SurfaceView surfaceView;
    public void positionChanged(long frameNumber, int left, int top, int right, int bottom) {
        callPositionChanged(this, frameNumber, left, top, right, bottom);
    }
  public void positionLost(long frameNumber) {
        callPositionLost(this, frameNumber);
    }
  /**
   * Sets up only the per-instance data. It dispatches no constructor body and leaves surfaceView
   * null.
   */
  public SurfaceView$1() {
    $$robo$init();
  }
  /**
   * Guarded by the null check, so calling it from both constructors or more than once keeps the
   * first result.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = initData(this);
    }
  }
  public Object $$robo$getData() {
    return __robo_data__;
  }
/**
 * Cell 0 holds the constructor CallSite. Its target takes the instance plus the view, matching
 * constructorType.
 */
private static void callConstructor(final SurfaceView$1 instance, final SurfaceView surfaceView) {
  Linkage linked = Linkage.cells.get(0);
  if (linked == null) {
    try {
      // A LinkageError from linking is cached in the cell, so this and every later call rethrows
      // the same error instead of retrying.
      linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
    } catch (java.lang.LinkageError error) {
      linked = Linkage.keep(0, null, error);
    }
  }
  try {
    ((CallSite) linked.get()).getTarget().invokeExact(instance, surfaceView);
  } catch (Throwable thrown) {
    // Rethrows whatever the target threw unchanged, including checked exceptions.
    throw Linkage.pass(thrown);
  }
}

/**
 * Cell 1 caches the handle to InvokeDynamicSupport.bootstrap. It is shared by the constructor,
 * positionChanged and positionLost sites.
 */
private static java.lang.invoke.MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException reflective) {
        // A reflective lookup failure is converted to the matching LinkageError, so get() can
        // rethrow it.
        linked = Linkage.keep(1, null, Linkage.failure(reflective));
      } catch (java.lang.LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
private static java.lang.invoke.MethodType bootstrapType() {
  return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, MethodHandle.class, int.class});
}
private static java.lang.invoke.MethodType constructorType() {
  return MethodType.methodType(void.class, new Class[] {SurfaceView$1.class, SurfaceView.class});
}
/**
 * findSpecial with SurfaceView$1 as the caller binds the private body directly, without virtual
 * dispatch. The resulting type gains a leading SurfaceView$1 parameter, matching constructorType.
 */
private static java.lang.invoke.MethodHandle constructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(SurfaceView$1.class, "$$robo$$android_view_SurfaceView_1$__constructor__", constructorImplType(), SurfaceView$1.class), null);
      } catch (ReflectiveOperationException reflective) {
        linked = Linkage.keep(2, null, Linkage.failure(reflective));
      } catch (java.lang.LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
private static java.lang.invoke.MethodType constructorImplType() {
  return MethodType.methodType(void.class, new Class[] {SurfaceView.class});
}
/**
 * Same pattern as callConstructor, using cell 3 for the site and cell 4 for the handle to the
 * private body.
 */
private static void callPositionChanged(final SurfaceView$1 instance, final long frameNumber, final int left, final int top, final int right, final int bottom) {
  Linkage linked = Linkage.cells.get(3);
  if (linked == null) {
    try {
      linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "positionChanged", positionChangedType(), positionChangedHandle(), 0), null);
    } catch (java.lang.LinkageError error) {
      linked = Linkage.keep(3, null, error);
    }
  }
  try {
    ((CallSite) linked.get()).getTarget().invokeExact(instance, frameNumber, left, top, right, bottom);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

private static java.lang.invoke.MethodType positionChangedType() {
  return MethodType.methodType(void.class, new Class[] {SurfaceView$1.class, long.class, int.class, int.class, int.class, int.class});
}
private static java.lang.invoke.MethodHandle positionChangedHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(SurfaceView$1.class, "$$robo$$android_view_SurfaceView_1$positionChanged", positionChangedImplType(), SurfaceView$1.class), null);
      } catch (ReflectiveOperationException reflective) {
        linked = Linkage.keep(4, null, Linkage.failure(reflective));
      } catch (java.lang.LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
private static java.lang.invoke.MethodType positionChangedImplType() {
  return MethodType.methodType(void.class, new Class[] {long.class, int.class, int.class, int.class, int.class});
}
/**
 * Same pattern, using cell 5 for the site and cell 6 for the handle.
 */
private static void callPositionLost(final SurfaceView$1 instance, final long frameNumber) {
  Linkage linked = Linkage.cells.get(5);
  if (linked == null) {
    try {
      linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "positionLost", positionLostType(), positionLostHandle(), 0), null);
    } catch (java.lang.LinkageError error) {
      linked = Linkage.keep(5, null, error);
    }
  }
  try {
    ((CallSite) linked.get()).getTarget().invokeExact(instance, frameNumber);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

private static java.lang.invoke.MethodType positionLostType() {
  return MethodType.methodType(void.class, new Class[] {SurfaceView$1.class, long.class});
}
private static java.lang.invoke.MethodHandle positionLostHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findSpecial(SurfaceView$1.class, "$$robo$$android_view_SurfaceView_1$positionLost", positionLostImplType(), SurfaceView$1.class), null);
      } catch (ReflectiveOperationException reflective) {
        linked = Linkage.keep(6, null, Linkage.failure(reflective));
      } catch (java.lang.LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
private static java.lang.invoke.MethodType positionLostImplType() {
  return MethodType.methodType(void.class, new Class[] {long.class});
}
/**
 * Links through bootstrapInit with only lookup, name and type, and no implementation handle. The
 * site's target maps the instance to its data object.
 */
private static java.lang.Object initData(final SurfaceView$1 instance) {
  Linkage linked = Linkage.cells.get(7);
  if (linked == null) {
    try {
      linked = Linkage.keep(7, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initDataType()), null);
    } catch (java.lang.LinkageError error) {
      linked = Linkage.keep(7, null, error);
    }
  }
  try {
    return (Object) ((CallSite) linked.get()).getTarget().invokeExact(instance);
  } catch (Throwable thrown) {
    throw Linkage.pass(thrown);
  }
}

private static java.lang.invoke.MethodHandle bootstrapInitHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException reflective) {
        linked = Linkage.keep(8, null, Linkage.failure(reflective));
      } catch (java.lang.LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }
private static java.lang.invoke.MethodType bootstrapInitType() {
  return MethodType.methodType(CallSite.class, new Class[] {MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class});
}
private static java.lang.invoke.MethodType initDataType() {
  return MethodType.methodType(Object.class, new Class[] {SurfaceView$1.class});
}
/**
 * Lazily filled, write-once cache of linked objects or linkage errors, one per slot.
 */
private static final class Linkage {
  /**
   * Slots: 0, 3, 5 and 7 hold the constructor, positionChanged, positionLost and initData sites;
   * 2, 4 and 6 hold the handles to the private bodies; 1 and 8 hold the two bootstrap handles.
   */
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
  final Object value;
  final LinkageError error;
  static Linkage keep(int cell, Object value, LinkageError error) {
    // compareAndSet keeps the first stored entry, so threads racing to link the same slot all
    // return the same object.
    cells.compareAndSet(cell, null, new Linkage(value, error));
    return cells.get(cell);
  }
  Linkage(Object value, LinkageError error) {
    this.value = value;
    this.error = error;
  }
  /**
   * An entry holds either a value or an error. Get rethrows the error on every call.
   */
  Object get() {
    if (error != null) {
      throw error;
    }
    return value;
  }
  static Object constant(MethodHandle bootstrap, Object... arguments) {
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
  static Object site(MethodHandle bootstrap, Object... arguments) {
    try {
      // The bootstrap result must be a CallSite whose target type equals arguments[2], the
      // MethodType every caller passes third.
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
  /**
   * A cause that is already a LinkageError is returned as is. Otherwise
   * IncompatibleClassChangeError is the default, replaced by the error type matching the exception
   * type.
   */
  static LinkageError failure(ReflectiveOperationException reflective) {
    if (reflective.getCause() instanceof LinkageError) {
      return (LinkageError) reflective.getCause();
    }
    LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
    if (reflective instanceof IllegalAccessException) {
      error = new IllegalAccessError(reflective.getMessage());
    }
    if (reflective instanceof NoSuchMethodException) {
      error = new NoSuchMethodError(reflective.getMessage());
    }
    if (reflective instanceof NoSuchFieldException) {
      error = new NoSuchFieldError(reflective.getMessage());
    }
    // The cause becomes the original cause if there is one, or else the reflective exception
    // itself.
    error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
    return error;
  }
  /**
   * The unchecked cast lets any throwable leave without a throws clause. The RuntimeException
   * return type lets callers write throw, but the method never returns.
   */
  static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
}
