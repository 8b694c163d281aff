/*
 * Handles each broadcast by reading the current accounts once and handing that array to every
 * registered listener along with its Handler, while holding the lock on the listener map. Neither
 * onReceive nor the constructor runs its body directly. Each one goes through a call site that is
 * linked on first use and cached in the nested Linkage table, and that site's target is the
 * private method holding the real body. For each instance, $$robo$init fills __robo_data__ before
 * the constructor body is dispatched.
 */
package android.accounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class AccountManager$18 extends BroadcastReceiver implements ShadowedObject{
/**
 * Per-instance value produced by invokeInit; it stays null until $$robo$init runs, and
 * $$robo$getData returns it unchanged.
 */
public java.lang.Object __robo_data__;
/**
 * Real receive body, reached only through the call site that onReceive links. The accounts are
 * fetched before the lock is taken, so every listener in one pass gets the same array, and the
 * loop cannot run alongside other code that synchronizes on the same map.
 */
private final void $$robo$$android_accounts_AccountManager_18$onReceive(android.content.Context context,android.content.Intent intent) {
			final Account[] accounts = accountManager.getAccounts();
			synchronized (accountManager.mAccountsUpdatedListeners) {
				for (Map.Entry<OnAccountsUpdateListener, Handler> entry: accountManager.mAccountsUpdatedListeners.entrySet()) {
					// Called once per map entry with that entry's Handler and listener; an empty
					// map means no calls, though getAccounts has already run.
					AccountManager.access$1700(accountManager, entry.getValue(), entry.getKey(), accounts);
				}
			}
		}

/**
 * Empty target of the constructor call site; the field is already assigned by the constructor
 * before this runs.
 */
private void $$robo$$android_accounts_AccountManager_18$__constructor__(AccountManager accountManager){  }
private void __constructor__(AccountManager accountManager) {
    $$robo$$android_accounts_AccountManager_18$__constructor__(accountManager);
}
/**
 * Order is field, superclass constructor, init, then dispatch, so __robo_data__ is already set
 * when the dispatched body runs.
 */
AccountManager$18(AccountManager accountManager) {
    this.accountManager = accountManager;
    super();
    $$robo$init();
    invokeConstructor(this, accountManager);
}
/**
 * Runs only the superclass constructor and init, leaving accountManager null.
 */
public  AccountManager$18() {  $$robo$init(); }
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
 * Cell 0 is linked on first use by passing the lookup, the name, the exact type
 * (AccountManager$18, AccountManager)void and the private target handle to the bootstrap; a
 * LinkageError is stored, so later calls rethrow it instead of relinking.
 */
private static void invokeConstructor(AccountManager$18 target, AccountManager accountManager) {
  Linkage linked = Linkage.cells.get(0);
  if (linked == null) {
    try {
      linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
    } catch (LinkageError error) {
      linked = Linkage.keep(0, null, error);
    }
  }
  // invokeExact needs the static argument types to equal the site's type exactly, which is why the
  // parameters here match constructorType.
  try {
    ((CallSite) linked.get()).getTarget().invokeExact(target, accountManager);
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
  return MethodType.methodType(void.class, AccountManager$18.class, AccountManager.class);
}
/**
 * findSpecial adds the receiver as a first parameter: (AccountManager)void from
 * robolectricConstructorType becomes (AccountManager$18, AccountManager)void, which equals
 * constructorType and so passes the type check in Linkage.site.
 */
private static MethodHandle constructorHandle() {
  Linkage linked = Linkage.cells.get(2);
  if (linked == null) {
    try {
      linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(AccountManager$18.class, "$$robo$$android_accounts_AccountManager_18$__constructor__", robolectricConstructorType(), AccountManager$18.class), null);
    } catch (ReflectiveOperationException error) {
      linked = Linkage.keep(2, null, Linkage.failure(error));
    } catch (LinkageError error) {
      linked = Linkage.keep(2, null, error);
    }
  }
  return (MethodHandle) linked.get();
}
private static MethodType robolectricConstructorType() {
  return MethodType.methodType(void.class, AccountManager.class);
}
@Override
public void onReceive(android.content.Context context,android.content.Intent intent) {
  invokeOnReceive(this, context, intent);
}
private static void invokeOnReceive(AccountManager$18 target, android.content.Context context, android.content.Intent intent) {
  Linkage linked = Linkage.cells.get(3);
  if (linked == null) {
    try {
      linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "onReceive", onReceiveType(), onReceiveHandle(), 0), null);
    } catch (LinkageError error) {
      linked = Linkage.keep(3, null, error);
    }
  }
  try {
    ((CallSite) linked.get()).getTarget().invokeExact(target, context, intent);
  } catch(Throwable thrown) { throw Linkage.pass(thrown); }
}
private static MethodType onReceiveType() {
  return MethodType.methodType(void.class, AccountManager$18.class, android.content.Context.class, android.content.Intent.class);
}
private static MethodHandle onReceiveHandle() {
  Linkage linked = Linkage.cells.get(4);
  if (linked == null) {
    try {
      linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(AccountManager$18.class, "$$robo$$android_accounts_AccountManager_18$onReceive", robolectricOnReceiveType(), AccountManager$18.class), null);
    } catch (ReflectiveOperationException error) {
      linked = Linkage.keep(4, null, Linkage.failure(error));
    } catch (LinkageError error) {
      linked = Linkage.keep(4, null, error);
    }
  }
  return (MethodHandle) linked.get();
}
private static MethodType robolectricOnReceiveType() {
  return MethodType.methodType(void.class, android.content.Context.class, android.content.Intent.class);
}
/**
 * Uses the other bootstrap from cell 6 with only lookup, name and type, so the site's type is
 * (AccountManager$18)Object; the (Object) cast keeps the invokeExact return type equal to it.
 */
private static Object invokeInit(AccountManager$18 target) {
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
  return MethodType.methodType(java.lang.Object.class, AccountManager$18.class);
}

// One cell per call site or handle; a link failure is kept and rethrown on every use.
private static final class Linkage {
  /**
   * Slots 0 to 6: constructor site, bootstrap handle, constructor handle, onReceive site,
   * onReceive handle, init site, init bootstrap handle.
   */
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(7);
  final Object site;
  final LinkageError failure;

  Linkage(Object site, LinkageError failure) { this.site = site; this.failure = failure; }

  /**
   * compareAndSet writes only into an empty slot and the slot is then read back, so threads racing
   * on one index all use the first stored cell, even if that cell holds a failure.
   */
  static Linkage keep(int index, Object site, LinkageError failure) {
    Linkage cell = new Linkage(site, failure);
    cells.compareAndSet(index, null, cell);
    return cells.get(index);
  }

  Object get() { if (failure == null) return site; else throw failure; }

  /**
   * arguments[2] is the expected MethodType; a result that is not a CallSite, or whose target type
   * differs, raises an exception that the catch below wraps in BootstrapMethodError.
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

  static LinkageError failure(ReflectiveOperationException reflective) {
    if (reflective.getCause() instanceof LinkageError) {
      return (LinkageError) reflective.getCause();
    }
    LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
    if (reflective instanceof IllegalAccessException) error = new IllegalAccessError(reflective.getMessage());
    if (reflective instanceof NoSuchMethodException) error = new NoSuchMethodError(reflective.getMessage());
    if (reflective instanceof NoSuchFieldException) error = new NoSuchFieldError(reflective.getMessage());
    error.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
    return error;
  }

  /**
   * Rethrows any Throwable, checked or not, without wrapping; the null return is never reached and
   * only lets callers write throw Linkage.pass(x).
   */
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
