/*
 * Builds a system service by handing the caller's outer context to a stored producer, with no
 * binder lookup, and caches the result through its parent fetcher type. Its constructor,
 * createService and per-instance data setup each dispatch through a call site linked by
 * Robolectric's InvokeDynamicSupport bootstrap methods, whose targets reach the private $$robo$$
 * bodies. Linkage stores, per class, every call site and method handle or the error met while
 * linking it, so each is linked at most once and a failure repeats on every later call.
 */
package android.app;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SystemServiceRegistry$121 extends SystemServiceRegistry.CachedServiceFetcher implements ShadowedObject {
  /**
   * Filled by the initializing call site on the first $$robo$init and then left in place;
   * $$robo$getData returns it unchanged.
   */
  public Object __robo_data__;
  SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder serviceProducer;

  private void $$robo$$android_app_SystemServiceRegistry_121$__constructor__(
      SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder producer) {
  }

  /**
   * Body linked by the createService call site; passes getOuterContext() rather than the
   * ContextImpl itself, and declares no checked exception, unlike the binder variant.
   */
  private final Object $$robo$$android_app_SystemServiceRegistry_121$createService(
      ContextImpl context) {
    return serviceProducer.createService(context.getOuterContext());
  }

  private void __constructor__(SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder producer) {
    $$robo$$android_app_SystemServiceRegistry_121$__constructor__(producer);
  }

  SystemServiceRegistry$121(
      SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder producer) {
    // The producer is stored before super() and before any dispatch, so the targets reached below
    // already see it.
    serviceProducer = producer;
    super();
    // Data setup comes before the constructor call site, so its target can read the data through
    // $$robo$getData.
    $$robo$init();
    linkConstructor(this, producer);
  }

  @Override
  public Object createService(ContextImpl contextImpl) {
    // Routing through the call site lets the bootstrap-chosen target decide what runs instead of
    // calling the private body directly.
    return linkCreateService(this, contextImpl);
  }

  /**
   * Only sets up instance data; serviceProducer stays null.
   */
  public SystemServiceRegistry$121() {
    $$robo$init();
  }

  @Override
  protected void $$robo$init() {
    // A second call finds data already present and keeps it.
    if (__robo_data__ == null) {
      __robo_data__ = linkInit(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

  // Dispatches the constructor through the Robolectric call site.
  private static void linkConstructor(SystemServiceRegistry$121 instance,
      SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder producer) {
    // Cell 0 caches the constructor site, or the LinkageError from linking it, so later calls
    // rethrow rather than relink.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // Arguments match bootstrapType in order: lookup, name, site type, the private body's
        // handle, then an int.
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      CallSite site = (CallSite) linked.get();
      MethodHandle target  = site.getTarget();
      // invokeExact needs these static types to equal constructorSiteType,
      // (SystemServiceRegistry$121, producer) returning void.
      target.invokeExact(instance, producer);
    } catch (Throwable thrown) {
      // pass rethrows whatever the target threw without wrapping it.
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle(
      ) {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Cell 1 holds the one bootstrap handle used by both the constructor and createService
        // sites.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // A reflective failure is mapped to a LinkageError by failure so it fits the cell's error
        // slot.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType(
      ) {
    Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType constructorSiteType(
      ) {
    Class[] parameters = new Class[]{SystemServiceRegistry$121.class, SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle constructorHandle(
      ) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial with this class as caller reaches the private body without virtual dispatch;
        // the receiver becomes the first parameter, giving (SystemServiceRegistry$121, producer)
        // void, equal to constructorSiteType.
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(SystemServiceRegistry$121.class, "$$robo$$android_app_SystemServiceRegistry_121$__constructor__", constructorHandleType(), SystemServiceRegistry$121.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType constructorHandleType(
      ) {
    Class[] parameters = new Class[]{SystemServiceRegistry.ContextAwareServiceProducerWithoutBinder.class};
    return MethodType.methodType(void.class, parameters);
  }

  // Dispatches createService through the Robolectric call site.
  private static Object linkCreateService(SystemServiceRegistry$121 instance,
      ContextImpl contextImpl) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        // Cell 3 caches the createService site, built like the constructor site but with the
        // createService body handle.
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createService", createServiceSiteType(), createServiceHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      CallSite site = (CallSite) linked.get();
      MethodHandle target  = site.getTarget();
      // The (Object) cast sets the call's return type so invokeExact matches
      // createServiceSiteType.
      return (Object) target.invokeExact(instance, contextImpl);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType createServiceSiteType(
      ) {
    Class[] parameters = new Class[]{SystemServiceRegistry$121.class, ContextImpl.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodHandle createServiceHandle(
      ) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(SystemServiceRegistry$121.class, "$$robo$$android_app_SystemServiceRegistry_121$createService", createServiceHandleType(), SystemServiceRegistry$121.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType createServiceHandleType(
      ) {
    Class[] parameters = new Class[]{ContextImpl.class};
    return MethodType.methodType(Object.class, parameters);
  }

  // Produces the Robolectric instance data through the "initializing" call site.
  private static Object linkInit(SystemServiceRegistry$121 instance) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        // The initializing bootstrap receives only lookup, name and type, with no body handle.
        linked = Linkage.keep(5, Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", initSiteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      CallSite site = (CallSite) linked.get();
      MethodHandle target  = site.getTarget();
      return (Object) target.invokeExact(instance);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapInitHandle(
      ) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapInitType(
      ) {
    Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType initSiteType(
      ) {
    Class[] parameters = new Class[]{SystemServiceRegistry$121.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Caches linked call sites and handles, or the error raised while linking them.
   */
  private static final class Linkage {
    /**
     * One cell per cached item: 0 constructor site, 1 bootstrap handle, 2 constructor body, 3
     * createService site, 4 createService body, 5 init site, 6 init bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // If two threads link at once, compareAndSet keeps the first entry, and every caller gets
      // that entry back from the cell.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored error is thrown again, the same instance, on every later use of this cell.
      if (error != null) throw error;
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        CallSite callSite = (CallSite) made;
        // arguments[2] is the site type; a target of any other type, say
        // (SystemServiceRegistry$121) void for createService, is rejected here and then wrapped in
        // BootstrapMethodError below.
        if (!callSite.getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        MethodType bootstrapType = bootstrap.type();
        if (bootstrapType.parameterCount() < 2) {
          throw new BootstrapMethodError();
        }
        if (bootstrapType.parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        Object result = bootstrap.invokeWithArguments(arguments);
        MethodHandle identity = MethodHandles.identity((Class<?>) arguments[2]);
        return identity.invoke(result);
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A wrapped LinkageError cause is returned directly; otherwise IllegalAccessException maps
      // to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
      // NoSuchFieldError, and anything else to IncompatibleClassChangeError, each keeping the
      // message.
      Throwable cause = thrown.getCause();
      if (cause instanceof LinkageError) {
        return (LinkageError) cause;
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
      // Chains the exception's own cause if present, otherwise the exception itself.
      error.initCause(cause == null ? thrown : cause);
      return error;
    }

    /**
     * T is erased, so this throws any Throwable unchanged, checked or not; the declared return
     * type exists only so call sites can use throw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
