/*
 * Supplies a static service fetcher whose createService looks up a binder by serviceName through
 * ServiceManager and passes it to a producer. Each call is routed through call sites built by
 * Robolectric's InvokeDynamicSupport. The constructor, createService and $$robo$init delegate to
 * static link methods. Those methods lazily bootstrap a CallSite whose target wraps a private
 * $$robo$$ implementation method, then invoke it with the instance. Bootstrap handles,
 * implementation handles and linked call sites live in seven Linkage cells shared by all instances
 * and threads, and a failure is cached and rethrown just like a success.
 */
package android.app;

import android.os.IBinder;
import android.os.ServiceManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * serviceProducer and serviceName are read only by the createService implementation, and
 * __robo_data__ holds the per-instance result of the initializing call site.
 */
public class SystemServiceRegistry$118 extends SystemServiceRegistry.StaticServiceFetcher implements ShadowedObject {
  SystemServiceRegistry.StaticServiceProducerWithBinder serviceProducer;
  /**
   * Passed to ServiceManager.getServiceOrThrow on every createService call; nothing here caches
   * the binder it returns.
   */
  String serviceName;
  /**
   * Calls the empty implementation directly, bypassing the call site that linkConstructor
   * dispatches through.
   */
  private void __constructor__(SystemServiceRegistry.StaticServiceProducerWithBinder producer, String name) {
    $$robo$$android_app_SystemServiceRegistry_118$__constructor__(producer, name);
  }
  /**
   * Every call goes through the cached createService call site, and Linkage.rethrow lets a
   * ServiceNotFoundException from the lookup reach the caller unchanged.
   */
  @Override
  public Object createService() throws ServiceManager.ServiceNotFoundException {
    return linkCreateService(this);
  }

  /**
   * Fields are assigned before $$robo$init and linkConstructor run, so any handler reached through
   * those call sites already sees producer and name.
   */
  SystemServiceRegistry$118(SystemServiceRegistry.StaticServiceProducerWithBinder producer, String name) {
    super();
    serviceProducer = producer;
    serviceName = name;
    $$robo$init();
    linkConstructor(this, producer, name);
  }

  /**
   * Target of the __constructor__ call site; its body is empty, so a plain dispatch leaves only
   * the fields set by the constructor.
   */
  private void $$robo$$android_app_SystemServiceRegistry_118$__constructor__(SystemServiceRegistry.StaticServiceProducerWithBinder producer, String name) {
    
  }


  /**
   * Target of the createService call site: getServiceOrThrow throws ServiceNotFoundException when
   * the lookup fails, otherwise the producer builds the service from the binder.
   */
  private final Object $$robo$$android_app_SystemServiceRegistry_118$createService() throws ServiceManager.ServiceNotFoundException {
    IBinder binder = ServiceManager.getServiceOrThrow(serviceName);
    return serviceProducer.createService(binder);
  }

  /**
   * Leaves serviceProducer and serviceName null and only fills __robo_data__.
   */
  public SystemServiceRegistry$118() {
    $$robo$init();
  }

/**
 * Written once by $$robo$init and handed out by $$robo$getData.
 */
public Object __robo_data__;
  @Override
  protected void $$robo$init() {
    // Repeated calls keep the first result without relinking; only a null result from linkInit
    // would let a later call try again.
    if (__robo_data__ == null) {
      __robo_data__ = linkInit(this);
    }
  }
  @Override
  public Object $$robo$getData() {
    return __robo_data__;
  }

/** Lazily linked call sites and method handles used by this class. */
private static final class Linkage {
  // Lazily initialized, cached links for the methods of the class
  static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
  /**
   * Each keep call passes null for one of value and error, so a Linkage holds either a CallSite or
   * MethodHandle, or the LinkageError that replaced it.
   */
  final Object value;
  final LinkageError error;

  Linkage(Object value, LinkageError error) {
    this.value = value;
    this.error = error;
  }
  /**
   * compareAndSet writes only into an empty cell, so when two threads link the same cell at once,
   * the first stored Linkage wins and both return it.
   */
  static Linkage keep(int cell, Object value, LinkageError error) {
    cells.compareAndSet(cell, null, new Linkage(value, error));
    return cells.get(cell);
  }
  /**
   * A cached failure is thrown again on every use, so linking is never retried after it fails
   * once.
   */
  Object get() {
    if (error != null) {
      throw error;
    }
    return value;
  }

  /**
   * args follow the bootstrap parameter order (lookup, name, MethodType, extras), which puts the
   * requested type at args[2].
   */
  static Object link(MethodHandle handle, Object... args) {
    try {
      Object linked = handle.invokeWithArguments(args);

      // if everything is good, a call site was returned.
      if (!(linked instanceof CallSite)) {
        throw new ClassCastException();
      }

      // the linked target must have the requested type
      CallSite callSite = (CallSite) linked;
      // For createService the requested type is (SystemServiceRegistry$118)Object, so a target
      // with any other parameters or return type is rejected here.
      if (!callSite.getTarget().type().equals(args[2])) {
        throw new WrongMethodTypeException();
      }
      return linked;
    } catch (Error e) {
      // Errors pass through as they are; any other throwable, including the ClassCastException and
      // WrongMethodTypeException above, is wrapped in BootstrapMethodError, a LinkageError the
      // callers cache.
      throw e;
    } catch (Throwable e) {
      throw new BootstrapMethodError(e);
    }
  }

  static Object constant(MethodHandle handle, Object... args) {
    try {
      MethodType type = handle.type();
      if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
        throw new BootstrapMethodError();
      }

      // inject the type
      Class<?> valueType = (Class) args[2];
      MethodHandle identity = MethodHandles.identity(valueType);
      // invoke the bootstrapping
      Object r = handle.invokeWithArguments(args);
      return identity.invoke(r);
    } catch (Error e) {
      throw e;
    } catch (Throwable e) {
      throw new BootstrapMethodError(e);
    }
  }

  /**
   * Maps a failed reflective lookup to the matching LinkageError so it can be cached; for example,
   * a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
   * exception.
   */
  static LinkageError failure(ReflectiveOperationException roe) {
    if (roe.getCause() instanceof LinkageError) {
      return (LinkageError) roe.getCause();
    }
    // Any other reflective failure, such as ClassNotFoundException, falls back to
    // IncompatibleClassChangeError.
    LinkageError error = new IncompatibleClassChangeError(roe.getMessage());
    if (roe instanceof IllegalAccessException) {
      error = new IllegalAccessError(roe.getMessage());
    }
    if (roe instanceof NoSuchMethodException) {
      error = new NoSuchMethodError(roe.getMessage());
    }
    if (roe instanceof NoSuchFieldException) {
      error = new NoSuchFieldError(roe.getMessage());
    }
    error.initCause(roe.getCause() == null ? roe : roe.getCause());
    return error;
  }

  /**
   * T is inferred as RuntimeException at each caller, so the unchecked cast lets checked
   * throwables escape undeclared; the return type only lets callers write throw.
   */
  static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }
}

/** Links and invokes the __constructor__ call site. */
private static void linkConstructor(SystemServiceRegistry$118 instance, SystemServiceRegistry.StaticServiceProducerWithBinder producer, String name) {
  // Cell 0: the first call bootstraps the constructor call site, passing the implementation handle
  // and an int 0, and later calls reuse it or rethrow its cached failure.
  Linkage linkage = Linkage.cells.get(0);
  if (linkage == null) {
    try {
      // the call site is cached, as is a linkage failure
      Object callSite = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0);
      linkage = Linkage.keep(0, callSite, null);
    } catch (LinkageError e) {
      linkage = Linkage.keep(0, null, e);
    }
  }

  try {
    CallSite cs = (CallSite) linkage.get();
    // Get the method handle to invoke.
    MethodHandle mh = cs.getTarget();
    // invokeExact needs the argument types to equal (SystemServiceRegistry$118,
    // StaticServiceProducerWithBinder, String)void exactly, which link already checked.
    mh.invokeExact(instance, producer, name);
  } catch (Throwable t) {
    throw Linkage.<RuntimeException>rethrow(t);
  }
}

/** Provide an accessor to the bootstrap method handle. */
private static MethodHandle bootstrapHandle() {
  // Cell 1, shared by the constructor and createService call sites; a lookup failure goes through
  // failure() and is cached.
  Linkage linkage = Linkage.cells.get(1);
  if (linkage == null) {
    try {
      MethodHandle bootHandle = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType());
      linkage = Linkage.keep(1, bootHandle, null);
    } catch (ReflectiveOperationException roe) {
      linkage = Linkage.keep(1, null, Linkage.failure(roe));
    } catch (LinkageError le) {
      linkage = Linkage.keep(1, null, le);
    }
  }
  return (MethodHandle) linkage.get();
}

/** Define the expected bootstrap method type. */
private static MethodType bootstrapType() {
  // findStatic matches by exact type, so this must equal InvokeDynamicSupport.bootstrap's
  // parameters; the trailing MethodHandle and int receive the extras link callers pass.
  return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
}

/** Define the instance initializer type */
private static MethodType constructorType() {
  return MethodType.methodType(void.class, SystemServiceRegistry$118.class, SystemServiceRegistry.StaticServiceProducerWithBinder.class, String.class);
}

/** Provide a method handle to the real implementation of the constructor. */
private static MethodHandle constructorHandle() {
  // Cell 2: findSpecial with this class as caller binds the private method without virtual
  // dispatch and prepends the receiver, so (producer, String)void becomes constructorType.
  Linkage linkage = Linkage.cells.get(2);
  if (linkage == null) {
    try {
      MethodHandle actual = MethodHandles.lookup()
          .findSpecial(SystemServiceRegistry$118.class, "$$robo$$android_app_SystemServiceRegistry_118$__constructor__",
              superConstructorType(), SystemServiceRegistry$118.class);
      linkage = Linkage.keep(2, actual, null);
    } catch (ReflectiveOperationException roe) {
      linkage = Linkage.keep(2, null, Linkage.failure(roe));
    } catch (LinkageError le) {
      linkage = Linkage.keep(2, null, le);
    }
  }
  return (MethodHandle) linkage.get();
}

/**
 * Define the signature of the *shadowed* method.
 */
private static MethodType superConstructorType() {
  return MethodType.methodType(void.class, SystemServiceRegistry.StaticServiceProducerWithBinder.class, String.class);
}

/** Links and invokes the createService call site. */
private static Object linkCreateService(SystemServiceRegistry$118 instance) {
  // Cell 3, linked the same way as the constructor call site.
  Linkage linkage = Linkage.cells.get(3);
  if (linkage == null) {
    try {
      Object callSite = Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "createService", createServiceType(), createServiceHandle(), 0);
      linkage = Linkage.keep(3, callSite, null);
    } catch (LinkageError e) {
      linkage = Linkage.keep(3, null, e);
    }
  }

  try {
    CallSite cs = (CallSite) linkage.get();
    // Get the method handle to invoke.
    MethodHandle mh = cs.getTarget();
    // The (Object) cast fixes the call's type at (SystemServiceRegistry$118)Object; without it,
    // invokeExact would throw WrongMethodTypeException.
    return (Object) mh.invokeExact(instance);
  } catch (Throwable t) {
    throw Linkage.<RuntimeException>rethrow(t);
  }
}

/** Define the createService call site type, also used for the initializing call site. */
private static MethodType createServiceType() {
  return MethodType.methodType(Object.class, SystemServiceRegistry$118.class);
}

/** Provide a method handle to the real implementation of createService. */
private static MethodHandle createServiceHandle() {
  // Cell 4: findSpecial turns ()Object into (SystemServiceRegistry$118)Object, which equals
  // createServiceType.
  Linkage linkage = Linkage.cells.get(4);
  if (linkage == null) {
    try {
      MethodHandle actual = MethodHandles.lookup()
          .findSpecial(SystemServiceRegistry$118.class, "$$robo$$android_app_SystemServiceRegistry_118$createService",
              superCreateServiceType(), SystemServiceRegistry$118.class);
      linkage = Linkage.keep(4, actual, null);
    } catch (ReflectiveOperationException roe) {
      linkage = Linkage.keep(4, null, Linkage.failure(roe));
    } catch (LinkageError le) {
      linkage = Linkage.keep(4, null, le);
    }
  }
  return (MethodHandle) linkage.get();
}

/**
 * Define the signature of the *shadowed* method.
 */
private static MethodType superCreateServiceType() {
  return MethodType.methodType(Object.class);
}

/** Links and invokes the initializing call site that produces the instance data. */
private static Object linkInit(SystemServiceRegistry$118 instance) {
  // Cell 5: this call site is bootstrapped from lookup, name and type only, with no implementation
  // handle, and its result becomes __robo_data__.
  Linkage linkage = Linkage.cells.get(5);
  if (linkage == null) {
    try {
      Object callSite = Linkage.link(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", createServiceType());
      linkage = Linkage.keep(5, callSite, null);
    } catch (LinkageError e) {
      linkage = Linkage.keep(5, null, e);
    }
  }

  try {
    CallSite cs = (CallSite) linkage.get();
    // Get the method handle to invoke.
    MethodHandle mh = cs.getTarget();
    return (Object) mh.invokeExact(instance);
  } catch (Throwable t) {
    throw Linkage.<RuntimeException>rethrow(t);
  }
}
/** Provide an accessor to the bootstrapInit method handle. */
private static MethodHandle bootstrapInitHandle() {
  // Cell 6, the last of the seven, resolved once like bootstrapHandle.
  Linkage linkage = Linkage.cells.get(6);
  if (linkage == null) {
    try {
      MethodHandle bootHandle = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType());
      linkage = Linkage.keep(6, bootHandle, null);
    } catch (ReflectiveOperationException roe) {
      linkage = Linkage.keep(6, null, Linkage.failure(roe));
    } catch (LinkageError le) {
      linkage = Linkage.keep(6, null, le);
    }
  }
  return (MethodHandle) linkage.get();
}

/** Define the expected bootstrapInit method type. */
private static MethodType bootstrapInitType() {
  // Lacks bootstrapType's trailing MethodHandle and int, matching the three arguments linkInit
  // passes.
  return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
}


}
