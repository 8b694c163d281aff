/*
 * Receives input-method client callbacks and turns each one into a message on the outer manager's
 * handler mH. Every public callback is routed through a lazily linked call site rather than
 * calling its body directly. A public method such as onBindMethod calls a static invoker. On first
 * use, that invoker asks InvokeDynamicSupport.bootstrap for a CallSite wrapping a direct handle to
 * the matching private body, caches it in a Linkage cell and then invokes its target. The cells
 * are static and shared by all instances, so linking happens once per class, and a failed link is
 * remembered and rethrown on every later call.
 */
package android.view.inputmethod;

import com.android.internal.os.SomeArgs;
import com.android.internal.view.IInputMethodClient;
import com.android.internal.view.InputBindResult;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Implements ShadowedObject through $$robo$getData, which hands out the per-instance data that
 * $$robo$init creates.
 */
public class InputMethodManager$1 extends IInputMethodClient.Stub implements ShadowedObject {
    /**
     * Outer manager whose handler mH receives every posted message. Only the one-argument
     * constructor sets it, so an instance made with the no-argument constructor has it null.
     */
    InputMethodManager this$0;

    /**
     * Lazily linked call sites and method handles, one cell per link; a failed
     * link keeps its error and rethrows it on every later use.
     */
    private static final class Linkage {
          /**
           * Twenty-three slots, indices 0 through 22, and a null slot means not yet linked. Each
           * callback invoker keeps its call site in one slot and its body handle in the next (dump
           * uses 3 and 4). The constructor pairs 0 with 2, slot 1 holds the shared bootstrap
           * handle, 21 the initializing site and 22 its bootstrap handle.
           */
          private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
          /**
           * The linked object, a CallSite or MethodHandle that the caller casts; null when linking
           * failed.
           */
          final Object value;
          /**
           * Non-null exactly when linking failed; get() throws it instead of returning value.
           */
          final LinkageError caught;

          private Linkage(Object value, LinkageError caught) {
            this.value = value;
            this.caught = caught;
          }

          /**
           * Publishes a result for slot i only if the slot is still empty, then returns whatever
           * the slot holds. When two threads link the same slot at once, the first compareAndSet
           * wins and the loser receives the winner's Linkage. All callers therefore see one
           * outcome, success or error, for that slot.
           */
          static Linkage keep(int i, Object result, LinkageError caught) {
            cells.compareAndSet(i, null, new Linkage(result, caught));
            return cells.get(i);
          }

          /**
           * Throws the stored error again unchanged on every call, so a slot that failed once
           * keeps failing the same way without retrying the lookup.
           */
          Object get() {
            if (caught != null) {
              throw caught;
            }
            return value;
          }
          
          /**
           * Runs a bootstrap method and checks its result. args must be laid out as lookup, name,
           * site type, then any extra arguments, because args[2] is read as the expected type. For
           * onUnbindMethod that type is (InputMethodManager$1, int, int)void, and a CallSite whose
           * target has any other type is rejected.
           */
          static Object site(MethodHandle bootstrapper, Object... args) {
            try {
              Object result = bootstrapper.invokeWithArguments(args);
              // ClassCastException is not an Error, so it reaches the Throwable branch and comes
              // out as BootstrapMethodError.
              if (!(result instanceof CallSite)) {
                throw new ClassCastException();
              }
              // The type must match exactly because the invokers call getTarget().invokeExact with
              // that static shape; WrongMethodTypeException is a RuntimeException and is likewise
              // wrapped in BootstrapMethodError.
              if (!((CallSite) result).getTarget().type().equals(args[2])) {
                throw new WrongMethodTypeException();
              }
              return result;
            } catch (Error e) {
              throw e;
            } catch (Throwable t) {
              // Checked and runtime exceptions become BootstrapMethodError, which is a
              // LinkageError, so the invokers' LinkageError catch records them too.
              throw new BootstrapMethodError(t);
            }
          }
          
          static Object constant(MethodHandle bootstrapper, Object... args) {
            try {
              if (bootstrapper.type().parameterCount() < 2
                  || bootstrapper.type().parameterType(0) != MethodHandles.Lookup.class) {
                throw new BootstrapMethodError();
              }
              return MethodHandles.identity((Class<?>) args[2])
                  .invoke(bootstrapper.invokeWithArguments(args));
            } catch (Error e) {
              throw e;
            } catch (Throwable t) {
              throw new BootstrapMethodError(t);
            }
          }
          
          /**
           * Maps a reflective lookup failure to the matching LinkageError so handle getters can
           * store it like any other link failure. A LinkageError cause is returned as it is.
           * Otherwise IncompatibleClassChangeError is the default, and the later checks replace
           * it: a NoSuchMethodException from findSpecial becomes NoSuchMethodError with the same
           * message.
           */
          static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
              return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
              result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
              result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
              result = new NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself, so the real failure's stack is kept.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
          }
          
          /**
           * Rethrows any Throwable without wrapping or declaring it. T is erased, so the cast does
           * nothing at run time and a checked exception from a body escapes unchanged. The
           * RuntimeException return type only lets callers write throw pass(e) so the catch block
           * is known to end; the method never returns.
           */
          static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
           throw (T) t;
          }
        }

    /**
     * Empty body linked as the constructor target through slot 2; the calling constructor has
     * already stored the outer reference.
     */
    private void $$robo$$android_view_inputmethod_InputMethodManager_1$__constructor__(
        InputMethodManager manager) {
    }

    @Override
    public void reportFullscreenMode(boolean fullscreen) {
      // Goes through the call site in slot 13; the flag reaches the handler as arg1, 1 for true
      // and 0 for false.
      invokeReportFullscreenMode(this, fullscreen);
    }

    /**
     * Private bodies are reached only through handles looked up by this exact name in the matching
     * handle method. Renaming one without updating that string makes the first call fail with
     * NoSuchMethodError, which then stays in its slot for good.
     */
    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$reportFullscreenMode(
        boolean fullscreen) {
      // Posts code 10 to the outer handler with the flag in arg1 and arg2 fixed at 0; sendToTarget
      // queues the message and returns without waiting for it to be handled.
      this$0.mH.obtainMessage(10, fullscreen ? 1 : 0, 0).sendToTarget();
    }

    /**
     * Hands the dump over to the handler and waits up to five seconds for it.
     */
    @Override
    protected void dump(FileDescriptor fd, final PrintWriter fout, final String[] args) {
      // The wait itself happens in the private body reached through slot 3.
      invokeDump(this, fd, fout, args);
    }

    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$dump(
        FileDescriptor fd, final PrintWriter fout, final String[] args) {
      // The count is one. The handler receives the latch as arg4 and has to count it down once the
      // dump is written, or this thread waits the full timeout.
      final CountDownLatch latch = new CountDownLatch(1);
      // Packs descriptor, writer, arguments and latch into one holder so they fit the message's
      // single obj field.
      final SomeArgs sargs = SomeArgs.obtain();
      sargs.arg1 = fd;
      sargs.arg2 = fout;
      sargs.arg3 = args;
      sargs.arg4 = latch;
      // Queues code 1 with the holder as obj, and this thread then blocks on the latch. If the
      // caller is running on mH's own thread, the message cannot be handled until the wait ends,
      // so the wait times out.
      this$0.mH.sendMessage(this$0.mH.obtainMessage(1, sargs));
      try {
        // await returns false when five seconds pass without the count reaching zero. The note
        // goes to the same writer, and since nothing removes the queued message, the handler may
        // still write to fout afterwards.
        if (!latch.await(5, TimeUnit.SECONDS)) {
          fout.println("Timeout waiting for dump");
        }
      } catch (InterruptedException e) {
        // On interrupt, the method prints a note and returns normally instead of propagating the
        // exception.
        fout.println("Interrupted waiting for dump");
      }
    }

    @Override
    public void onBindMethod(InputBindResult res) {
      // Slot 5 holds the site; res reaches the handler as the message object.
      invokeOnBindMethod(this, res);
    }

    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$onBindMethod(
        InputBindResult res) {
      // Code 2 with res as obj; a null res is posted as it is, since nothing here checks it.
      this$0.mH.obtainMessage(2, res).sendToTarget();
    }

    @Override
    public void onUnbindMethod(int sequence, int unbindReason) {
      // Slot 7 holds the site; both ints travel unchanged to the message.
      invokeOnUnbindMethod(this, sequence, unbindReason);
    }

    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$onUnbindMethod(
        int sequence, int unbindReason) {
      // Code 3 with sequence in arg1 and unbindReason in arg2.
      this$0.mH.obtainMessage(3, sequence, unbindReason).sendToTarget();
    }

    @Override
    public void setActive(boolean active, boolean fullscreen) {
      // Slot 9 holds the site.
      invokeSetActive(this, active, fullscreen);
    }

    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$setActive(
        boolean active, boolean fullscreen) {
      // Packs both flags into one code-4 message: arg1 is active and arg2 is fullscreen, each 1 or
      // 0. setActive(true, false) therefore posts obtainMessage(4, 1, 0).
      this$0.mH.obtainMessage(4, active ? 1 : 0, fullscreen ? 1 : 0).sendToTarget();
    }

    @Override
    public void scheduleStartInputIfNecessary(boolean fullscreen) {
      // Slot 11 holds the site.
      invokeScheduleStartInputIfNecessary(this, fullscreen);
    }

    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$scheduleStartInputIfNecessary(
        boolean fullscreen) {
      // Posts the same code-4 message as setActive twice, first inactive and then active, with
      // fullscreen in arg2 both times: scheduleStartInputIfNecessary(true) queues (4, 0, 1) then
      // (4, 1, 1). Messages sent without delay to one handler are handled in sending order, so the
      // handler sees the inactive one first.
      this$0.mH.obtainMessage(4, 0, fullscreen ? 1 : 0).sendToTarget();
      this$0.mH.obtainMessage(4, 1, fullscreen ? 1 : 0).sendToTarget();
    }

    @Override
    public void reportPreRendered(EditorInfo info) {
      // Slot 15 holds the site.
      invokeReportPreRendered(this, info);
    }

    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$reportPreRendered(
        EditorInfo info) {
      // Code 15 with both int arguments zero and info as obj.
      this$0.mH.obtainMessage(15, 0, 0,
          info).sendToTarget();
    }

    @Override
    public void applyImeVisibility(boolean setVisible) {
      // Slot 17 holds the site.
      invokeApplyImeVisibility(this, setVisible);
    }

    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$applyImeVisibility(
        boolean setVisible) {
      // Code 20 with setVisible as 1 or 0 in arg1 and arg2 zero.
      this$0.mH.obtainMessage(20, setVisible ? 1 : 0, 0)
          .sendToTarget();
    }

    @Override
    public void updateActivityViewToScreenMatrix(int bindSequence, float[] matrixValues) {
      // Slot 19 holds the site.
      invokeUpdateActivityViewToScreenMatrix(this, bindSequence, matrixValues);
    }

    private final void $$robo$$android_view_inputmethod_InputMethodManager_1$updateActivityViewToScreenMatrix(
        int bindSequence, float[] matrixValues) {
      // Code 30 with bindSequence in arg1 and the matrix array as obj; no copy of the array is
      // made here.
      this$0.mH.obtainMessage(30, bindSequence,
          0, matrixValues).sendToTarget();
    }

    private void __constructor__(InputMethodManager manager) {
        $$robo$$android_view_inputmethod_InputMethodManager_1$__constructor__(manager);
    }

    /**
     * Stores the outer manager first, then sets up the per-instance data, then calls the empty
     * body through the slot 0 site. If that slot failed to link, construction throws its
     * LinkageError after this$0 and the data are already set.
     */
    InputMethodManager$1(InputMethodManager manager) {
        super();
        this$0 = manager;
        $$robo$init();
        invokeConstructor(this,  manager);
    }

    /**
     * Sets up only the per-instance data and leaves this$0 null.
     */
    public InputMethodManager$1() {
        $$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // Assigns the data only once; a later call on the same object finds it non-null and keeps
        // the first value.
        if (__robo_data__ == null) {
            // initializing links slot 21 through bootstrapInit and returns whatever that site's
            // target produces for this receiver.
            __robo_data__ = initializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return __robo_data__;
    }

    /**
     * Per-instance data, null until $$robo$init fills it and read back through $$robo$getData.
     */
    public Object __robo_data__;

    /**
     * Shows the pattern every invoker follows: read the slot, link on a miss, store success or
     * failure, then call the target with invokeExact. The site is built from the bootstrap handle,
     * this class's lookup, a name, the site type and the direct body handle, plus a trailing 0
     * that fills the int parameter of bootstrapType. These are five arguments, in the order that
     * type lists.
     */
    private static void invokeConstructor(InputMethodManager$1 receiver, 
        InputMethodManager manager) {
        // The read is unsynchronised; on a null slot another thread may be linking at the same
        // time, and keep resolves that race.
        Linkage result = Linkage.cells.get(0);
        if (result == null) {
            // bootstrapHandle() and constructorHandle() run while the arguments are evaluated, so
            // a failure stored in slot 1 or 2 is thrown here as a LinkageError and also recorded
            // in slot 0.
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        0,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "__constructor__",
                            constructorType(),
                            constructorHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(0, null, throwable);
            }
        }
        // invokeExact needs the call's static types to equal the target type exactly: receiver as
        // InputMethodManager$1, manager as InputMethodManager and a void result. Any other
        // declared argument type throws WrongMethodTypeException.
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, manager);
        } catch (Throwable e) {
            // Throwables from the body or from a failed slot leave unchanged; pass only keeps
            // checked types out of the signature.
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Looks up InvokeDynamicSupport.bootstrap once and shares it from slot 1 among the ten call
     * sites that use it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage result = Linkage.cells.get(1);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        1,
                        MethodHandles.lookup()
                            .findStatic(
                                InvokeDynamicSupport.class, "bootstrap", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException throwable) {
                // Reflective failures, such as no method with that exact type, are turned into
                // LinkageErrors so the slot can hold them.
                result =
                    InputMethodManager$1.Linkage.keep(
                        1, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(1, null, throwable);
            }
        }
        // Throws the stored LinkageError, on this and every later call, if the lookup failed.
        return (MethodHandle) result.get();
    }

    /**
     * Must match bootstrap's declared signature exactly, because findStatic looks the method up by
     * this type; the five parameters also fix the order of the arguments given to site.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(
            CallSite.class,
            new Class[] {
                MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class
            });
    }

    /**
     * Site type for the constructor: the receiver first, then the constructor argument.
     */
    private static MethodType constructorType() {
        return MethodType.methodType(
            void.class,
            new Class[] {
                InputMethodManager$1.class, InputMethodManager.class
            });
    }

    /**
     * findSpecial with this class as caller binds directly to the private body without virtual
     * dispatch. It also prepends the receiver, so the target type (InputMethodManager)void becomes
     * (InputMethodManager$1, InputMethodManager)void, matching constructorType.
     */
    private static MethodHandle constructorHandle() {
        Linkage result = Linkage.cells.get(2);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        2,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$__constructor__",
                                constructorTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                // A missing private method or denied access becomes the matching LinkageError
                // through failure.
                result =
                    InputMethodManager$1.Linkage.keep(
                        2, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(2, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    /**
     * Lists only the body's own parameter; findSpecial adds the receiver.
     */
    private static MethodType constructorTargetType() {
        return MethodType.methodType(
            void.class, new Class[] {InputMethodManager.class});
    }

    /**
     * Uses slots 3 and 4. The argument list keeps the (InputMethodManager$1, FileDescriptor,
     * PrintWriter, String[]) shape of dumpSiteType, as invokeExact requires.
     */
    private static void invokeDump(InputMethodManager$1 receiver, 
        FileDescriptor fd, final PrintWriter fout, final String[] args) {
        Linkage result = Linkage.cells.get(3);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        3,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "dump",
                            dumpSiteType(),
                            dumpHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(3, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, fd, fout, args);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Equals dumpTargetType with the receiver in front; otherwise site rejects the bootstrap
     * result.
     */
    private static MethodType dumpSiteType() {
        return MethodType.methodType(
            void.class,
            new Class[] {
                InputMethodManager$1.class, FileDescriptor.class, PrintWriter.class, String[].class
            });
    }

    /**
     * Caches the direct handle to the private dump body in slot 4.
     */
    private static MethodHandle dumpHandle() {
        Linkage result = Linkage.cells.get(4);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        4,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$dump",
                                dumpTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        4, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(4, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    private static MethodType dumpTargetType() {
        return MethodType.methodType(
            void.class,
            new Class[] {FileDescriptor.class, PrintWriter.class, String[].class});
    }

    /**
     * Uses slots 5 and 6.
     */
    private static void invokeOnBindMethod(InputMethodManager$1 receiver, 
        InputBindResult res) {
        Linkage result = Linkage.cells.get(5);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        5,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "onBindMethod",
                            onBindMethodSiteType(),
                            onBindMethodHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(5, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, res);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * The receiver followed by the single InputBindResult, matching onBindMethodTargetType with
     * the receiver prepended.
     */
    private static MethodType onBindMethodSiteType() {
        return MethodType.methodType(
            void.class,
            new Class[] {InputMethodManager$1.class, InputBindResult.class});
    }

    private static MethodHandle onBindMethodHandle() {
        Linkage result = Linkage.cells.get(6);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        6,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$onBindMethod",
                                onBindMethodTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        6, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(6, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    private static MethodType onBindMethodTargetType() {
        return MethodType.methodType(
            void.class, new Class[] {InputBindResult.class});
    }

    /**
     * Uses slots 7 and 8; both ints must stay primitive int, not boxed, for invokeExact to match.
     */
    private static void invokeOnUnbindMethod(InputMethodManager$1 receiver, 
        int sequence, int unbindReason) {
        Linkage result = Linkage.cells.get(7);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        7,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "onUnbindMethod",
                            onUnbindMethodSiteType(),
                            onUnbindMethodHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(7, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, sequence, unbindReason);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * The receiver plus two ints, matching onUnbindMethodTargetType with the receiver prepended.
     */
    private static MethodType onUnbindMethodSiteType() {
        return MethodType.methodType(
            void.class,
            new Class[] {InputMethodManager$1.class, int.class, int.class});
    }

    private static MethodHandle onUnbindMethodHandle() {
        Linkage result = Linkage.cells.get(8);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        8,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$onUnbindMethod",
                                onUnbindMethodTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        8, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(8, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    private static MethodType onUnbindMethodTargetType() {
        return MethodType.methodType(
            void.class, new Class[] {int.class, int.class});
    }

    /**
     * Uses slots 9 and 10; both flags travel as primitive booleans to match setActiveSiteType.
     */
    private static void invokeSetActive(InputMethodManager$1 receiver, 
        boolean active, boolean fullscreen) {
        Linkage result = Linkage.cells.get(9);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        9,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "setActive",
                            setActiveSiteType(),
                            setActiveHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(9, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, active, fullscreen);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodType setActiveSiteType() {
        return MethodType.methodType(
            void.class,
            new Class[] {
                InputMethodManager$1.class, boolean.class, boolean.class
            });
    }

    private static MethodHandle setActiveHandle() {
        Linkage result = Linkage.cells.get(10);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        10,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$setActive",
                                setActiveTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        10, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(10, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    private static MethodType setActiveTargetType() {
        return MethodType.methodType(
            void.class, new Class[] {boolean.class, boolean.class});
    }

    /**
     * Uses slots 11 and 12 and reuses booleanSiteType.
     */
    private static void invokeScheduleStartInputIfNecessary(InputMethodManager$1 receiver, 
        boolean fullscreen) {
        Linkage result = Linkage.cells.get(11);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        11,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "scheduleStartInputIfNecessary",
                            booleanSiteType(),
                            scheduleStartInputIfNecessaryHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(11, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, fullscreen);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Serves scheduleStartInputIfNecessary, reportFullscreenMode and applyImeVisibility, since
     * each takes only a boolean after the receiver; changing one of those signatures needs its own
     * type pair.
     */
    private static MethodType booleanSiteType() {
        return MethodType.methodType(
            void.class, new Class[] {InputMethodManager$1.class, boolean.class});
    }

    private static MethodHandle scheduleStartInputIfNecessaryHandle() {
        Linkage result = Linkage.cells.get(12);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        12,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$scheduleStartInputIfNecessary",
                                booleanTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        12, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(12, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    /**
     * Shared by the same three targets as booleanSiteType; with the receiver prepended it
     * must stay equal to that site type.
     */
    private static MethodType booleanTargetType() {
        return MethodType.methodType(void.class, new Class[] {boolean.class});
    }

    /**
     * Uses slots 13 and 14.
     */
    private static void invokeReportFullscreenMode(InputMethodManager$1 receiver, 
        boolean fullscreen) {
        Linkage result = Linkage.cells.get(13);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        13,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "reportFullscreenMode",
                            booleanSiteType(),
                            reportFullscreenModeHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(13, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, fullscreen);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodHandle reportFullscreenModeHandle() {
        Linkage result = Linkage.cells.get(14);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        14,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$reportFullscreenMode",
                                booleanTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        14, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(14, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    /**
     * Uses slots 15 and 16.
     */
    private static void invokeReportPreRendered(InputMethodManager$1 receiver, 
        EditorInfo info) {
        Linkage result = Linkage.cells.get(15);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        15,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "reportPreRendered",
                            reportPreRenderedSiteType(),
                            reportPreRenderedHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(15, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, info);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * The receiver followed by the EditorInfo, matching reportPreRenderedTargetType with the
     * receiver prepended.
     */
    private static MethodType reportPreRenderedSiteType() {
        return MethodType.methodType(
            void.class,
            new Class[] {
                InputMethodManager$1.class, EditorInfo.class
            });
    }

    private static MethodHandle reportPreRenderedHandle() {
        Linkage result = Linkage.cells.get(16);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        16,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$reportPreRendered",
                                reportPreRenderedTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        16, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(16, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    private static MethodType reportPreRenderedTargetType() {
        return MethodType.methodType(
            void.class, new Class[] {EditorInfo.class});
    }

    /**
     * Uses slots 17 and 18.
     */
    private static void invokeApplyImeVisibility(InputMethodManager$1 receiver, 
        boolean setVisible) {
        Linkage result = Linkage.cells.get(17);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        17,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "applyImeVisibility",
                            booleanSiteType(),
                            applyImeVisibilityHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(17, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, setVisible);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    private static MethodHandle applyImeVisibilityHandle() {
        Linkage result = Linkage.cells.get(18);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        18,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$applyImeVisibility",
                                booleanTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        18, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(18, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    /**
     * Uses slots 19 and 20; the float array is passed by reference down to the message.
     */
    private static void invokeUpdateActivityViewToScreenMatrix(InputMethodManager$1 receiver, 
        int bindSequence, float[] matrixValues) {
        Linkage result = Linkage.cells.get(19);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        19,
                        InputMethodManager$1.Linkage.site(
                            bootstrapHandle(),
                            MethodHandles.lookup(),
                            "updateActivityViewToScreenMatrix",
                            updateSiteType(),
                            updateHandle(),
                            0),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(19, null, throwable);
            }
        }
        try {
            ((CallSite) result.get()).getTarget().invokeExact(receiver, bindSequence, matrixValues);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * The receiver, then bindSequence and the matrix array, matching updateTargetType with the
     * receiver prepended.
     */
    private static MethodType updateSiteType() {
        return MethodType.methodType(
            void.class,
            new Class[] {
                InputMethodManager$1.class, int.class, float[].class
            });
    }

    private static MethodHandle updateHandle() {
        Linkage result = Linkage.cells.get(20);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        20,
                        MethodHandles.lookup()
                            .findSpecial(
                                InputMethodManager$1.class,
                                "$$robo$$android_view_inputmethod_InputMethodManager_1$updateActivityViewToScreenMatrix",
                                updateTargetType(),
                                InputMethodManager$1.class),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        20, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(20, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    private static MethodType updateTargetType() {
        return MethodType.methodType(
            void.class, new Class[] {int.class, float[].class});
    }

    /**
     * Links slot 21 with the three-argument bootstrapInit, so no body handle or trailing int is
     * passed; args[2] is still the site type that site checks.
     */
    private static Object initializing(InputMethodManager$1 receiver) {
        Linkage result = Linkage.cells.get(21);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        21,
                        InputMethodManager$1.Linkage.site(
                            bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initializingSiteType()),
                        null);
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(21, null, throwable);
            }
        }
        try {
            // The cast fixes the call's return type as Object, matching initializingSiteType as
            // invokeExact requires.
            return (Object)
                ((CallSite) result.get()).getTarget().invokeExact(receiver);
        } catch (Throwable e) {
            throw InputMethodManager$1.Linkage.<RuntimeException>pass(e);
        }
    }

    /**
     * Looks up InvokeDynamicSupport.bootstrapInit once into slot 22; only initializing uses it.
     */
    private static MethodHandle bootstrapInitHandle() {
        Linkage result = Linkage.cells.get(22);
        if (result == null) {
            try {
                result =
                    InputMethodManager$1.Linkage.keep(
                        22,
                        MethodHandles.lookup()
                            .findStatic(
                                InvokeDynamicSupport.class,
                                "bootstrapInit",
                                bootstrapInitType()),
                        null);
            } catch (ReflectiveOperationException throwable) {
                result =
                    InputMethodManager$1.Linkage.keep(
                        22, null, InputMethodManager$1.Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                result = InputMethodManager$1.Linkage.keep(22, null, throwable);
            }
        }
        return (MethodHandle) result.get();
    }

    /**
     * Three parameters, unlike bootstrapType; the arguments passed to site in initializing must
     * keep to this shape.
     */
    private static MethodType bootstrapInitType() {
        return MethodType.methodType(
            CallSite.class, new Class[] {MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * The data factory's type: it takes the receiver alone and returns Object.
     */
    private static MethodType initializingSiteType() {
        return MethodType.methodType(
            Object.class, new Class[] {InputMethodManager$1.class});
    }
}
