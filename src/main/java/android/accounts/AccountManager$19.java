/*
 * An AmsTask whose work step asks the account manager's mService to start an add-account session.
 * It passes the stored account type, token type, required features and options, plus a flag that
 * is true only when a prompting activity was given. The constructor stores those values in fields
 * before calling the superclass constructor on the outer AccountManager instance. The constructor
 * body and doWork are then dispatched through call sites that are linked on first use and held in
 * this class's own Linkage table. That table uses the same seven slot roles as the receiver class
 * above, with doWork in place of onReceive.
 */
package android.accounts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class AccountManager$19 extends AccountManager.AmsTask implements ShadowedObject{
/**
 * Filled once per instance by $$robo$init and read back through $$robo$getData.
 */
public java.lang.Object __robo_data__;
/**
 * Real work body, reached only through the call site linked by doWork. mResponse comes from the
 * superclass, and any RemoteException from the service call propagates out of doWork unchanged
 * through Linkage.pass.
 */
private final void $$robo$$android_accounts_AccountManager_19$doWork() throws RemoteException {
            // The boolean argument is computed at call time from the activity field, which holds
            // activityForPrompting; a task built with a null activityForPrompting passes false.
            accountManager.mService.startAddAccountSession(
                mResponse,
                accountType,
                authTokenType,
                requiredFeatures,
                activity != null,
                optionsIn);
        }

/**
 * Empty target for the constructor call site; every field is set in the constructor before this is
 * dispatched.
 */
private void $$robo$$android_accounts_AccountManager_19$__constructor__(AccountManager accountManager,android.app.Activity activity,android.os.Handler handler,AccountManagerCallback callback,java.lang.String accountType,java.lang.String authTokenType,java.lang.String[] requiredFeatures,android.app.Activity activityForPrompting,android.os.Bundle optionsIn){  }
private void __constructor__(AccountManager accountManager,android.app.Activity activity,android.os.Handler handler,AccountManagerCallback callback,java.lang.String accountType,java.lang.String authTokenType,java.lang.String[] requiredFeatures,android.app.Activity activityForPrompting,android.os.Bundle optionsIn) {
    $$robo$$android_accounts_AccountManager_19$__constructor__(accountManager, activity, handler, callback, accountType, authTokenType, requiredFeatures, activityForPrompting, optionsIn);
}
/**
 * Two Activity parameters arrive here: activity goes only to the superclass constructor, while
 * activityForPrompting is what the activity field keeps.
 */
AccountManager$19(AccountManager accountManager, android.app.Activity activity,android.os.Handler handler,AccountManagerCallback callback,java.lang.String accountType,java.lang.String authTokenType,java.lang.String[] requiredFeatures,android.app.Activity activityForPrompting,android.os.Bundle optionsIn) {
    this.accountManager = accountManager;
    this.accountType = accountType;
    this.authTokenType = authTokenType;
    this.requiredFeatures = requiredFeatures;
    this.activity = activityForPrompting;
    this.optionsIn = optionsIn;
    // Qualified superclass call that binds the outer AccountManager instance; it receives the
    // first activity, the handler and the callback.
    accountManager.super(activity, handler, callback);
    // Init runs after the superclass constructor returns and before the constructor body is
    // dispatched, so __robo_data__ is set when the body runs.
    $$robo$init();
    invokeConstructor(this, accountManager, activity, handler, callback, accountType, authTokenType, requiredFeatures, activityForPrompting, optionsIn);
}
/**
 * Only the superclass call and init run here, so every field, including accountManager, stays null
 * and doWork would have no service to call.
 */
public  AccountManager$19() {  new AccountManager(null, null).super(null, null, null); $$robo$init(); }
    String accountType;
    String authTokenType;
    String[] requiredFeatures;
    Activity activity;
    Bundle optionsIn;
    AccountManager accountManager;

    @Override
    public java.lang.Object $$robo$getData() {
        return __robo_data__;
    }

    @Override
    protected void $$robo$init() {
        if (__robo_data__ == null) {
            __robo_data__ = invokeInit(this);
        }
    }
/**
 * Cell 0 is linked by passing the lookup, the name, constructorType and the private handle to the
 * bootstrap from cell 1; a LinkageError raised while linking is stored in the cell and rethrown on
 * every later construction.
 */
private static void invokeConstructor(AccountManager$19 target, AccountManager accountManager, android.app.Activity activity, android.os.Handler handler, AccountManagerCallback callback, java.lang.String accountType, java.lang.String authTokenType, java.lang.String[] requiredFeatures, android.app.Activity activityForPrompting, android.os.Bundle optionsIn) {
  Linkage linked = Linkage.cells.get(0);
  if (linked == null) {
    try {
      linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
    } catch (LinkageError error) {
      linked = Linkage.keep(0, null, error);
    }
  }
  // invokeExact demands the exact ten-parameter type, receiver first; any Throwable from the
  // target escapes unwrapped.
  try {
    ((CallSite) linked.get()).getTarget().invokeExact(target, accountManager, activity, handler, callback, accountType, authTokenType, requiredFeatures, activityForPrompting, optionsIn);
  } catch(Throwable thrown) { throw Linkage.pass(thrown); }
}
private static MethodHandle bootstrapHandle() {
  Linkage linked = Linkage.cells.get(1);
  if (linked == null) {
    try {
      linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
    } catch (ReflectiveOperationException error) {
      linked = Linkage.keep(1, null, Linkage.failure(error));
    } catch (LinkageError error) {
      linked = Linkage.keep(1, null, error);
    }
  }
  return (MethodHandle) linked.get();
}
private static MethodType bootstrapType() {
  return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class, java.lang.invoke.MethodHandle.class, int.class);
}
private static MethodType constructorType() {
  return MethodType.methodType(void.class, AccountManager$19.class, AccountManager.class, android.app.Activity.class, android.os.Handler.class, AccountManagerCallback.class, java.lang.String.class, java.lang.String.class, java.lang.String[].class, android.app.Activity.class, android.os.Bundle.class);
}
/**
 * For cell 2, findSpecial prepends the receiver to the nine-parameter robolectricConstructorType,
 * giving the ten-parameter constructorType that Linkage.site checks the target against.
 */
private static MethodHandle constructorHandle() {
  Linkage linked = Linkage.cells.get(2);
  if (linked == null) {
    try {
      linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(AccountManager$19.class, "$$robo$$android_accounts_AccountManager_19$__constructor__", robolectricConstructorType(), AccountManager$19.class), null);
    } catch (ReflectiveOperationException error) {
      linked = Linkage.keep(2, null, Linkage.failure(error));
    } catch (LinkageError error) {
      linked = Linkage.keep(2, null, error);
    }
  }
  return (MethodHandle) linked.get();
}
private static MethodType robolectricConstructorType() {
  return MethodType.methodType(void.class, AccountManager.class, android.app.Activity.class, android.os.Handler.class, AccountManagerCallback.class, java.lang.String.class, java.lang.String.class, java.lang.String[].class, android.app.Activity.class, android.os.Bundle.class);
}
@Override
public void doWork() throws RemoteException {
  invokeDoWork(this);
}
/**
 * The first call links cell 3 from the bootstrap handle and the handle in cell 4, and later calls
 * reuse the stored site; linking uses doWorkType, (AccountManager$19)void, which matches the
 * zero-argument body with its receiver added.
 */
private static void invokeDoWork(AccountManager$19 target) {
  Linkage linked = Linkage.cells.get(3);
  if (linked == null) {
    try {
      linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "doWork", doWorkType(), doWorkHandle(), 0), null);
    } catch (LinkageError error) {
      linked = Linkage.keep(3, null, error);
    }
  }
  try {
    ((CallSite) linked.get()).getTarget().invokeExact(target);
  } catch(Throwable thrown) { throw Linkage.pass(thrown); }
}
private static MethodType doWorkType() {
  return MethodType.methodType(void.class, AccountManager$19.class);
}
private static MethodHandle doWorkHandle() {
  Linkage linked = Linkage.cells.get(4);
  if (linked == null) {
    try {
      linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(AccountManager$19.class, "$$robo$$android_accounts_AccountManager_19$doWork", robolectricDoWorkType(), AccountManager$19.class), null);
    } catch (ReflectiveOperationException error) {
      linked = Linkage.keep(4, null, Linkage.failure(error));
    } catch (LinkageError error) {
      linked = Linkage.keep(4, null, error);
    }
  }
  return (MethodHandle) linked.get();
}
private static MethodType robolectricDoWorkType() {
  return MethodType.methodType(void.class);
}
/**
 * Only lookup, name and initType reach the cell 6 bootstrap, so no target handle is involved; the
 * site must have type (AccountManager$19)Object.
 */
private static Object invokeInit(AccountManager$19 target) {
  Linkage linked = Linkage.cells.get(5);
  if (linked == null) {
    try {
      linked = Linkage.keep(5, Linkage.site(initHandle(), MethodHandles.lookup(), "initializing", initType()), null);
    } catch (LinkageError error) {
      linked = Linkage.keep(5, null, error);
    }
  }
  try {
    return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target);
  } catch(Throwable thrown) { throw Linkage.pass(thrown); }
}
private static MethodHandle initHandle() {
  Linkage linked = Linkage.cells.get(6);
  if (linked == null) {
    try {
      linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType()), null);
    } catch (ReflectiveOperationException error) {
      linked = Linkage.keep(6, null, Linkage.failure(error));
    } catch (LinkageError error) {
      linked = Linkage.keep(6, null, error);
    }
  }
  return (MethodHandle) linked.get();
}
private static MethodType initBootstrapType() {
  return MethodType.methodType(java.lang.invoke.CallSite.class, java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class);
}
private static MethodType initType() {
  return MethodType.methodType(java.lang.Object.class, AccountManager$19.class);
}

// One cell per call site or handle; a link failure is kept and rethrown on every use.
private static final class Linkage {
  /**
   * Sized for indices 0 to 6 as used above; the indices are fixed per role, so adding a new site
   * needs a new index and a larger array.
   */
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(7);
  final Object site;
  final LinkageError failure;

  Linkage(Object site, LinkageError failure) { this.site = site; this.failure = failure; }

  static Linkage keep(int index, Object site, LinkageError failure) {
    Linkage cell = new Linkage(site, failure);
    cells.compareAndSet(index, null, cell);
    return cells.get(index);
  }

  /**
   * A cell built from a failure throws that same LinkageError object each time it is read.
   */
  Object get() { if (failure == null) return site; else throw failure; }

  /**
   * Any Error from the bootstrap or from the checks passes through unchanged; other Throwables are
   * wrapped in BootstrapMethodError.
   */
  static Object site(MethodHandle bootHandle, Object... arguments) {
    try {
      Object made = bootHandle.invokeWithArguments(arguments);
      if (!(made instanceof CallSite)) throw new ClassCastException();
      if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
      return made;
    } catch (Error error) {
      throw error; // any bootstrap Error is passed through
    } catch (Throwable thrown) {
      throw new BootstrapMethodError(thrown); // any other Throwable is wrapped
    }
  }

  static Object constant(MethodHandle bootHandle, Object... arguments) {
    try {
      if (bootHandle.type().parameterCount() < 2 || bootHandle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
      return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootHandle.invokeWithArguments(arguments));
    } catch (Error error) {
      throw error; // any bootstrap Error is passed through
    } catch (Throwable thrown) {
      throw new BootstrapMethodError(thrown); // any other Throwable is wrapped
    }
  }

  /**
   * A LinkageError cause is returned as is. Otherwise the default IncompatibleClassChangeError is
   * replaced by subtype, so an IllegalAccessException becomes an IllegalAccessError, for example.
   */
  static LinkageError failure(ReflectiveOperationException reflective) {
    if (reflective.getCause() instanceof LinkageError) {
      return (LinkageError) reflective.getCause();
    }
    LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
    if (reflective instanceof IllegalAccessException) error = new IllegalAccessError(reflective.getMessage());
    if (reflective instanceof NoSuchMethodException) error = new NoSuchMethodError(reflective.getMessage());
    if (reflective instanceof NoSuchFieldException) error = new NoSuchFieldError(reflective.getMessage());
    // The new error's cause is the reflective exception's own cause, or the exception itself when
    // it has none, so the stack of the first failure is kept.
    error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
    return error;
  }

  static RuntimeException pass(Throwable thrown) {
    passAny(thrown);
    return null;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> void passAny(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
}
