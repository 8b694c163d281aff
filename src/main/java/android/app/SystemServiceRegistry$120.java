/*
 * Builds a system service on demand by looking up the binder registered under a stored name and
 * handing it, with the caller's outer context, to a stored producer. The constructor,
 * createService and the per-instance data setup are each routed through a call site made by
 * Robolectric's InvokeDynamicSupport bootstrap methods, and the private $$robo$$ methods hold the
 * bodies those call sites link to. Call sites, method handles and any linking error are cached
 * once per class in Linkage's seven cells, so linking happens at most once and a failure is
 * rethrown on every later call.
 */
package android.app;

import android.os.ServiceManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SystemServiceRegistry$120 extends SystemServiceRegistry.CachedServiceFetcher implements ShadowedObject {
  /**
   * Per-instance data produced by the initializing call site; stays null until $$robo$init first
   * succeeds, and $$robo$getData returns it as is.
   */
  public Object __robo_data__;
  SystemServiceRegistry.ContextAwareServiceProducerWithBinder serviceProducer;
  String serviceName;

  private void $$robo$$android_app_SystemServiceRegistry_120$__constructor__(SystemServiceRegistry.ContextAwareServiceProducerWithBinder producer,
      String name) {
  }

  /**
   * Body linked by the createService call site: asks ServiceManager for the binder named
   * serviceName, so a missing service ends in ServiceNotFoundException, then passes that binder
   * and the outer context, not the ContextImpl itself, to the producer.
   */
  private final Object $$robo$$android_app_SystemServiceRegistry_120$createService(
      ContextImpl context) throws ServiceManager.ServiceNotFoundException {
    return serviceProducer.createService(context.getOuterContext(), ServiceManager.getServiceOrThrow(serviceName));
  }

  private void __constructor__(SystemServiceRegistry.ContextAwareServiceProducerWithBinder producer, String name) {
    $$robo$$android_app_SystemServiceRegistry_120$__constructor__(producer, name);
  }

  SystemServiceRegistry$120(SystemServiceRegistry.ContextAwareServiceProducerWithBinder producer,
      String name) {
    // Both fields are assigned before super() and before any dispatch, so whatever the constructor
    // and createService call sites reach already sees them.
    serviceProducer = producer;
    serviceName = name;
    super();
    // Instance data is set up before the constructor call site runs, so the linked target can read
    // it through $$robo$getData.
    $$robo$init();
    linkConstructor(this, producer, name);
  }

  @Override
  public Object createService(ContextImpl contextImpl) throws ServiceManager.ServiceNotFoundException {
    // Creation always goes through the call site, so the target chosen by the bootstrap method
    // decides what runs; a ServiceNotFoundException from the body reaches the caller unwrapped
    // because Linkage.pass rethrows it as is.
    return linkCreateService(this, contextImpl);
  }

  /**
   * Sets up instance data only; serviceProducer and serviceName stay null.
   */
  public SystemServiceRegistry$120() {
    $$robo$init();
  }

  @Override
  protected void $$robo$init() {
    // The null check makes repeated calls keep the first data instead of asking the call site
    // again.
    if (__robo_data__ == null) {
      __robo_data__ = linkInit(this);
    }
  }

  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

  // Dispatches the constructor through the Robolectric call site.
  private static void linkConstructor(SystemServiceRegistry$120 instance,
      SystemServiceRegistry.ContextAwareServiceProducerWithBinder producer, String name) {
    // Cell 0 holds the constructor call site; if linking fails, the LinkageError is stored in its
    // place, so later calls rethrow it instead of relinking.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // Arguments follow bootstrapType in order: lookup, site name, site type, the handle of the
        // private body, and an int.
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorSiteType(), constructorHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      CallSite site = (CallSite) linked.get();
      MethodHandle target  = site.getTarget();
      // invokeExact demands that the static argument types here match constructorSiteType exactly,
      // (SystemServiceRegistry$120, producer, String) returning void.
      target.invokeExact(instance, producer, name);
    } catch (Throwable thrown) {
      // Anything thrown by the target, checked or not, leaves this method unchanged through pass.
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle(
      ) {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        // Cell 1 caches the bootstrap handle, shared by the constructor and createService call
        // sites.
        linked = Linkage.keep(1, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures are turned into the matching LinkageError so they can be cached and
        // rethrown by get.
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
    Class[] parameters = new Class[]{SystemServiceRegistry$120.class, SystemServiceRegistry.ContextAwareServiceProducerWithBinder.class, String.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle constructorHandle(
      ) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        // findSpecial with this class as caller binds the private body directly; the handle takes
        // the receiver first, giving (SystemServiceRegistry$120, producer, String) void, which
        // equals constructorSiteType.
        linked = Linkage.keep(2, MethodHandles.lookup().findSpecial(SystemServiceRegistry$120.class, "$$robo$$android_app_SystemServiceRegistry_120$__constructor__", constructorHandleType(), SystemServiceRegistry$120.class), null);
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
    Class[] parameters = new Class[]{SystemServiceRegistry.ContextAwareServiceProducerWithBinder.class, String.class};
    return MethodType.methodType(void.class, parameters);
  }

  // Dispatches createService through the Robolectric call site.
  private static Object linkCreateService(SystemServiceRegistry$120 instance,
      ContextImpl contextImpl) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        // Cell 3 holds the createService call site, linked the same way as the constructor site
        // but with the createService body handle.
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "createService", createServiceSiteType(), createServiceHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      CallSite site = (CallSite) linked.get();
      MethodHandle target  = site.getTarget();
      // The (Object) cast fixes the call's return type at Object, as invokeExact needs to match
      // createServiceSiteType.
      return (Object) target.invokeExact(instance, contextImpl);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType createServiceSiteType(
      ) {
    Class[] parameters = new Class[]{SystemServiceRegistry$120.class, ContextImpl.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodHandle createServiceHandle(
      ) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, MethodHandles.lookup().findSpecial(SystemServiceRegistry$120.class, "$$robo$$android_app_SystemServiceRegistry_120$createService", createServiceHandleType(), SystemServiceRegistry$120.class), null);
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
  private static Object linkInit(SystemServiceRegistry$120 instance) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        // The initializing bootstrap takes only lookup, name and type, so no target handle is
        // passed; Linkage.site still checks the target against initSiteType.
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
    Class[] parameters = new Class[]{SystemServiceRegistry$120.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Caches linked call sites and handles, or the error raised while linking them.
   */
  private static final class Linkage {
    /**
     * Cells by index: 0 constructor site, 1 bootstrap handle, 2 constructor body, 3 createService
     * site, 4 createService body, 5 init site, 6 init bootstrap handle; being static, every
     * instance shares them.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);

    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps whichever entry was stored first when threads race, and reading the
      // cell back hands each caller that same entry, so all see one site or one error.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A cached error is rethrown on every use, the same instance each time.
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
        // arguments[2] is the site type; for createService, a target whose type is not
        // (SystemServiceRegistry$120, ContextImpl) Object gets WrongMethodTypeException, which the
        // catch below wraps in BootstrapMethodError.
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
      // A LinkageError already carried as the cause is returned as is; otherwise the exception
      // type picks the error, so NoSuchMethodException from findSpecial becomes NoSuchMethodError
      // with the same message, and unmatched types get IncompatibleClassChangeError.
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
      // The cause is the exception's own cause when it has one, else the exception itself.
      error.initCause(cause == null ? thrown : cause);
      return error;
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, is rethrown unchanged; the
     * RuntimeException return type only lets callers write throw pass(...).
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
