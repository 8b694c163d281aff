/*
 * Refreshes a ChooserListAdapter as an AsyncTask: doInBackground rebuilds its alphabetical list,
 * and onPostExecute then tells the adapter that its data changed. The constructor hook,
 * doInBackground and onPostExecute each reach their private bodies through a Robolectric call site
 * instead of running them directly. The two-argument constructor stores the activity and adapter,
 * fills per-instance data through callInitializing, then dispatches the constructor hook. Call
 * sites and method handles are linked on first use and cached in the static Linkage.cells array,
 * together with any linking error, which later calls through that cell rethrow.
 */
package com.android.internal.app;

import android.os.AsyncTask;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ChooserActivity$3 extends AsyncTask<Void, Void, Void> implements ShadowedObject {
    /**
     * Holds the value from the init call site. It is null until $$robo$init runs, and
     * $$robo$getData exposes it.
     */
    public Object __robo_data__;
    /**
     * Both task steps use this adapter. Only the two-argument constructor sets it, so an instance
     * built with no arguments holds null here.
     */
    ChooserListAdapter chooserListAdapter;
    ChooserActivity chooserActivity;

    /**
     * Target of the constructor call site from constructorHandle. It does nothing because the
     * constructor has already assigned both fields.
     */
    private void $$robo$$com_android_internal_app_ChooserActivity_3$__constructor__(ChooserActivity activity, ChooserListAdapter adapter) {
    }

    /**
     * Runs in the background step and returns null, the only value of Void. AsyncTask then hands
     * that null to onPostExecute.
     */
    private final Void $$robo$$com_android_internal_app_ChooserActivity_3$doInBackground(Void... voids) {
        chooserListAdapter.updateAlphabeticalList();
        return null;
    }

    /**
     * AsyncTask runs this only after doInBackground returns, so observers are notified once the
     * list rebuilt by updateAlphabeticalList is in place.
     */
    private final void $$robo$$com_android_internal_app_ChooserActivity_3$onPostExecute(Void aVoid) {
        chooserListAdapter.notifyDataSetChanged();
    }

    /**
     * Passes both arguments unchanged to the instrumented constructor body.
     */
    private void __constructor__(ChooserActivity activity, ChooserListAdapter adapter) {
        $$robo$$com_android_internal_app_ChooserActivity_3$__constructor__(activity, adapter);
    }

    ChooserActivity$3(ChooserActivity activity, ChooserListAdapter adapter) {
        this.chooserActivity = activity;
        this.chooserListAdapter = adapter;
        // Fills __robo_data__ before the constructor call site is dispatched on the next line.
        this.$$robo$init();
        callConstructor(this, activity, adapter);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Delegates through cell 3. The params array is passed on as one Void[] argument, not
        // spread out.
        return callDoInBackground(this, params);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Delegates through cell 5, passing the result unchanged, so the body receives the null
        // from doInBackground.
        callOnPostExecute(this, result);
    }

    /**
     * Fills only the per-instance data. Both fields stay null and no constructor call site runs.
     */
    public ChooserActivity$3() {
        this.$$robo$init();
    }

    @Override
    protected void $$robo$init() {
        // The null check makes a repeated call keep existing data. A null result from
        // callInitializing leaves it open to another try.
        if (this.__robo_data__ == null) {
            this.__robo_data__ = callInitializing(this);
        }
    }

    @Override
    public Object $$robo$getData() {
        return this.__robo_data__;
    }

    /**
     * Cell 0 holds the constructor call site. Concurrent first calls may both link one, but keep
     * stores only the first and each caller uses that one.
     */
    private static void callConstructor(ChooserActivity$3 self, ChooserActivity activity, ChooserListAdapter adapter) {
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                // Linkage.site checks the returned target against arguments[2], the
                // constructorType here: (ChooserActivity$3, ChooserActivity,
                // ChooserListAdapter)void. Its non-Error failures arrive as BootstrapMethodError,
                // a LinkageError, so this catch caches them.
                linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(0, null, e);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(self, activity, adapter);
        } catch (Throwable t) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw Linkage.pass(t);
        }
    }

    /**
     * Cell 1 caches the InvokeDynamicSupport.bootstrap handle, which the constructor,
     * doInBackground and onPostExecute sites all use. A failed lookup is stored as the
     * LinkageError made by Linkage.failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(1, null, e);
            }
        }

        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        // Has to equal the bootstrap method's declared type, (Lookup, String, MethodType,
        // MethodHandle, int) returning CallSite, for findStatic to resolve it.
        Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, Integer.TYPE};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType constructorType() {
        // The receiver is listed first because callConstructor passes self explicitly.
        Class[] parameterTypes = new Class[]{ChooserActivity$3.class, ChooserActivity.class, ChooserListAdapter.class};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static MethodHandle constructorHandle() {
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                // findSpecial binds to this class's private body without virtual dispatch and puts
                // the receiver first, so (ChooserActivity, ChooserListAdapter)void becomes
                // (ChooserActivity$3, ChooserActivity, ChooserListAdapter)void, matching
                // constructorType.
                linkage = Linkage.keep(2, MethodHandles.lookup().findSpecial(ChooserActivity$3.class, "$$robo$$com_android_internal_app_ChooserActivity_3$__constructor__", constructorImplType(), ChooserActivity$3.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(2, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(2, null, e);
            }
        }

        return (MethodHandle)linkage.get();
    }

    private static MethodType constructorImplType() {
        Class[] parameterTypes = new Class[]{ChooserActivity.class, ChooserListAdapter.class};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    /**
     * Cell 3 caches the doInBackground call site, of type (ChooserActivity$3, Void[])Void.
     */
    private static Void callDoInBackground(ChooserActivity$3 self, Void[] params) {
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "doInBackground", doInBackgroundType(), doInBackgroundHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(3, null, e);
            }
        }

        try {
            // The (Void) cast and the Void[] argument keep the call type equal to
            // doInBackgroundType, which invokeExact requires exactly.
            return (Void)((CallSite)linkage.get()).getTarget().invokeExact(self, params);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType doInBackgroundType() {
        Class[] parameterTypes = new Class[]{ChooserActivity$3.class, Void[].class};
        return MethodType.methodType(Void.class, parameterTypes);
    }

    private static MethodHandle doInBackgroundHandle() {
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                // With the receiver put first, (Void[])Void becomes (ChooserActivity$3,
                // Void[])Void, matching doInBackgroundType.
                linkage = Linkage.keep(4, MethodHandles.lookup().findSpecial(ChooserActivity$3.class, "$$robo$$com_android_internal_app_ChooserActivity_3$doInBackground", doInBackgroundImplType(), ChooserActivity$3.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(4, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(4, null, e);
            }
        }

        return (MethodHandle)linkage.get();
    }

    private static MethodType doInBackgroundImplType() {
        Class[] parameterTypes = new Class[]{Void[].class};
        return MethodType.methodType(Void.class, parameterTypes);
    }

    /**
     * Cell 5 caches the onPostExecute call site. It is linked like the others, with the receiver
     * and the Void result as arguments.
     */
    private static void callOnPostExecute(ChooserActivity$3 self, Void result) {
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onPostExecute", onPostExecuteType(), onPostExecuteHandle(), 0), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(5, null, e);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(self, result);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodType onPostExecuteType() {
        Class[] parameterTypes = new Class[]{ChooserActivity$3.class, Void.class};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static MethodHandle onPostExecuteHandle() {
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                // With the receiver put first, (Void)void becomes (ChooserActivity$3, Void)void,
                // matching onPostExecuteType.
                linkage = Linkage.keep(6, MethodHandles.lookup().findSpecial(ChooserActivity$3.class, "$$robo$$com_android_internal_app_ChooserActivity_3$onPostExecute", onPostExecuteImplType(), ChooserActivity$3.class), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(6, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(6, null, e);
            }
        }

        return (MethodHandle)linkage.get();
    }

    private static MethodType onPostExecuteImplType() {
        Class[] parameterTypes = new Class[]{Void.class};
        return MethodType.methodType(Void.TYPE, parameterTypes);
    }

    private static Object callInitializing(ChooserActivity$3 self) {
        // Cell 7 uses bootstrapInit, which takes lookup, name and type but no target handle. The
        // returned Object becomes __robo_data__.
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(7, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initType()), null);
            } catch (LinkageError e) {
                linkage = Linkage.keep(7, null, e);
            }
        }

        try {
            // The (Object) cast keeps the call type equal to initType, or invokeExact throws
            // WrongMethodTypeException.
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle initBootstrapHandle() {
        // Cell 8 caches the bootstrapInit handle, resolved with initBootstrapType.
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(8, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = Linkage.keep(8, null, Linkage.failure(e));
            } catch (LinkageError e) {
                linkage = Linkage.keep(8, null, e);
            }
        }

        return (MethodHandle)linkage.get();
    }

    private static MethodType initBootstrapType() {
        Class[] parameterTypes = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(CallSite.class, parameterTypes);
    }

    private static MethodType initType() {
        Class[] parameterTypes = new Class[]{ChooserActivity$3.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    // Caches each linked call site or handle, or the error raised while linking it.
    private static final class Linkage {
        /**
         * Nine cells: 0, 3, 5 and 7 hold call sites, 1 and 8 bootstrap handles, 2, 4 and 6 target
         * handles. The size must cover the highest index used.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet fills only an empty cell, and the re-read returns the stored entry, so
         * every racing thread ends up with the first value or error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * An error stored in a cell is thrown again, as the same instance, on every use, so
         * linking is never retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Calls the bootstrap with every argument and accepts only a CallSite whose target type
         * equals arguments[2]. Errors are rethrown as they are. Other throwables, including the
         * ClassCastException and WrongMethodTypeException raised here, become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return callSite;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with Lookup first. It invokes
         * that bootstrap, then converts the result through an identity handle for the Class in
         * arguments[2]. Non-Error failures become BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective failure into a linkage error. For example, an IllegalAccessException
         * with no cause becomes an IllegalAccessError with the same message, caused by that
         * exception. A LinkageError cause is returned directly, and unmatched types become
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            } else {
                LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(exception.getMessage());
                }

                linkageError.initCause(exception.getCause() == null ? exception : exception.getCause());
                return linkageError;
            }
        }

        // Rethrows any throwable without declaring it as checked.
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // The unchecked cast to T lets any throwable leave unchanged. The RuntimeException
            // return type only lets callers write throw Linkage.pass(t); nothing is ever returned.
            throw (T)throwable;
        }
    }
}
