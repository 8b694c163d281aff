/*
 * Supplies a PermissionControllerManager built from the context's outer context and main-thread
 * handler. The constructor body and createService are not called directly: each goes through a
 * CallSite obtained from Robolectric's InvokeDynamicSupport bootstrap methods, whose target is a
 * findSpecial handle on the matching private $$robo$$ method. Every bootstrap handle, target
 * handle and linked site is resolved at most once and stored in one of the seven static
 * Linkage.cells slots, shared by all instances. A resolution failure is stored as a LinkageError
 * and thrown again on every later use instead of being retried. Construction runs $$robo$init
 * before the "__constructor__" site.
 */
package android.app;

import android.permission.PermissionControllerManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SystemServiceRegistry$106 extends SystemServiceRegistry.CachedServiceFetcher<PermissionControllerManager>
		implements ShadowedObject {
	/**
	 * Holds the value returned by the "initializing" call site; while it is null, $$robo$init will
	 * call that site again.
	 */
	public Object __robo_data__;

	/**
	 * Empty body reached only through constructorHandle (cell 2) and the "__constructor__" call
	 * site.
	 */
	private void $$robo$$android_app_SystemServiceRegistry_106$__constructor__() {
	}

	private final PermissionControllerManager $$robo$$android_app_SystemServiceRegistry_106$createService(
			ContextImpl context) {
		// Target of createServiceHandle (cell 4); each call through createService builds a new
		// manager.
		return new PermissionControllerManager(context.getOuterContext(), context.getMainThreadHandler());
	}

	private void __constructor__() {
		$$robo$$android_app_SystemServiceRegistry_106$__constructor__();
	}

	SystemServiceRegistry$106() {
		// Init runs first, so __robo_data__ is already set when the "__constructor__" site runs
		// and $$robo$getData can return it.
		$$robo$init();
		invokeConstructor(this);
	}

	@Override
	public PermissionControllerManager createService(ContextImpl context) {
		// Uses the call site in cell 3; whatever the target throws reaches the caller unchanged
		// through Linkage.pass.
		return invokeCreateService(this, context);
	}

	@Override
	protected void $$robo$init() {
		if (__robo_data__ == null) {
			__robo_data__ = invokeInit(this);
		}
	}

	@Override
	public Object $$robo$getData() {
		return __robo_data__;
	}

	private static void invokeConstructor(android.app.SystemServiceRegistry$106 instance) {
		// Check-then-link is not locked: two threads may both link, and keep makes both use
		// whichever result was stored first.
		Linkage cached = Linkage.cells.get(0);
		if (cached == null) {
			try {
				// The arguments match the five bootstrapType parameters: lookup, name, site type,
				// target handle, then the int 0.
				cached = Linkage.keep(0, Linkage.link(SystemServiceRegistry$106.bootstrapHandle(),
						MethodHandles.lookup(),
						"__constructor__",
						SystemServiceRegistry$106.constructorSiteType(),
						SystemServiceRegistry$106.constructorHandle(),
						0), null);
			} catch (LinkageError e) {
				// Storing the error means each later construction fails with the same LinkageError
				// without linking again.
				cached = Linkage.keep(0, null, e);
			}
		}
		// invokeExact needs the call's static type, (SystemServiceRegistry$106)void, to equal the
		// site type exactly, which link has already checked.
		try {
			((CallSite) cached.get()).getTarget().invokeExact(instance);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage cached = Linkage.cells.get(1);
		if (cached == null) {
			try {
				// One bootstrap handle in cell 1 serves both the constructor site and the
				// createService site.
				cached = Linkage.keep(1, MethodHandles.lookup()
						.findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				// Reflective lookup exceptions are converted so that only LinkageErrors are ever
				// stored.
				cached = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				cached = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) cached.get();
	}

	private static MethodType bootstrapType() {
		Class[] argumentClasses = new Class[] {
			MethodHandles.Lookup.class,
			String.class,
			MethodType.class,
			MethodHandle.class,
			Integer.TYPE };
		// Produces (Lookup, String, MethodType, MethodHandle, int)CallSite.
		return MethodType.methodType(CallSite.class, argumentClasses);
	}

	private static MethodType constructorSiteType() {
		Class[] argumentClasses = new Class[] {
			android.app.SystemServiceRegistry$106.class};
		// The receiver is an explicit first parameter, giving (SystemServiceRegistry$106)void.
		return MethodType.methodType(Void.TYPE, argumentClasses);
	}

	private static MethodHandle constructorHandle() {
		Linkage cached = Linkage.cells.get(2);
		if (cached == null) {
			try {
				// findSpecial with this class as caller binds the private method without virtual
				// dispatch and prepends the receiver, so the handle has the type
				// (SystemServiceRegistry$106)void.
				cached = Linkage.keep(2, MethodHandles.lookup()
						.findSpecial
						(
						SystemServiceRegistry$106.class,
						"$$robo$$android_app_SystemServiceRegistry_106$__constructor__",
						SystemServiceRegistry$106.noArgVoidType(),
						android.app.SystemServiceRegistry$106.class), null);
			} catch (ReflectiveOperationException e) {
				cached = Linkage.keep(2, null, Linkage.failure(e));
			} catch (LinkageError e) {
				cached = Linkage.keep(2, null, e);
			}
		}
		return (MethodHandle) cached.get();
	}

	private static MethodType noArgVoidType() {
		Class[] argumentClasses = new Class[] {  };
		return MethodType.methodType(Void.TYPE, argumentClasses);
	}

	private static android.permission.PermissionControllerManager invokeCreateService(android.app.SystemServiceRegistry$106 instance, android.app.ContextImpl context) {
		Linkage cached = Linkage.cells.get(3);
		if (cached == null) {
			try {
				cached = Linkage.keep(3, Linkage.link(SystemServiceRegistry$106.bootstrapHandle(),
						MethodHandles.lookup(),
						"createService",
						SystemServiceRegistry$106.createServiceSiteType(),
						SystemServiceRegistry$106.createServiceHandle(),
						0), null);
			} catch (LinkageError e) {
				cached = Linkage.keep(3, null, e);
			}
		}
		try {
			// The cast fixes the exact return type invokeExact expects, matching
			// createServiceSiteType.
			return (PermissionControllerManager) ((CallSite) cached.get()).getTarget().invokeExact(instance, context);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType createServiceSiteType() {
		Class[] argumentClasses = new Class[] {
			android.app.SystemServiceRegistry$106.class,
			android.app.ContextImpl.class};
		return MethodType.methodType(android.permission.PermissionControllerManager.class, argumentClasses);
	}

	private static MethodHandle createServiceHandle() {
		Linkage cached = Linkage.cells.get(4);
		if (cached == null) {
			try {
				cached = Linkage.keep(4, MethodHandles.lookup()
						.findSpecial
						(
						SystemServiceRegistry$106.class,
						"$$robo$$android_app_SystemServiceRegistry_106$createService",
						SystemServiceRegistry$106.createServiceType(),
						android.app.SystemServiceRegistry$106.class), null);
			} catch (ReflectiveOperationException e) {
				cached = Linkage.keep(4, null, Linkage.failure(e));
			} catch (LinkageError e) {
				cached = Linkage.keep(4, null, e);
			}
		}
		return (MethodHandle) cached.get();
	}

	private static MethodType createServiceType() {
		Class[] argumentClasses = new Class[] {
			android.app.ContextImpl.class};
		return MethodType.methodType(android.permission.PermissionControllerManager.class, argumentClasses);
	}

	private static Object invokeInit(android.app.SystemServiceRegistry$106 instance) {
		Linkage cached = Linkage.cells.get(5);
		if (cached == null) {
			try {
				// The init site uses the three-parameter bootstrapInit and passes neither a target
				// handle nor an int.
				cached = Linkage.keep(5, Linkage.link(SystemServiceRegistry$106.bootstrapInitHandle(),
						MethodHandles.lookup(),
						"initializing",
						SystemServiceRegistry$106.initSiteType()), null);
			} catch (LinkageError e) {
				cached = Linkage.keep(5, null, e);
			}
		}
		try {
			return (Object) ((CallSite) cached.get()).getTarget().invokeExact(instance);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodHandle bootstrapInitHandle() {
		Linkage cached = Linkage.cells.get(6);
		if (cached == null) {
			try {
				cached = Linkage.keep(6, MethodHandles.lookup()
						.findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
			} catch (ReflectiveOperationException e) {
				cached = Linkage.keep(6, null, Linkage.failure(e));
			} catch (LinkageError e) {
				cached = Linkage.keep(6, null, e);
			}
		}
		return (MethodHandle) cached.get();
	}

	private static MethodType bootstrapInitType() {
		Class[] argumentClasses = new Class[] {
			MethodHandles.Lookup.class,
			String.class,
			MethodType.class };
		return MethodType.methodType(CallSite.class, argumentClasses);
	}

	private static MethodType initSiteType() {
		Class[] argumentClasses = new Class[] {
			android.app.SystemServiceRegistry$106.class};
		return MethodType.methodType(Object.class, argumentClasses);
	}

	/** Caches each linked call site or method handle, or the error raised while linking it. */
	private static final class Linkage {
		/**
		 * Seven slots: 0 and 3 hold call sites, 1, 2, 4 and 6 hold handles, and 5 holds the init
		 * site.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		// The first result stored for a cell wins; later ones are discarded.
		static Linkage keep(int cell, Object value, LinkageError error) {
			// compareAndSet succeeds only on an empty slot. For example, if two threads both link
			// cell 3, the second Linkage is dropped and both return the first.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			// A stored failure is thrown as the same error object on every call.
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object link(MethodHandle bootstrap, Object... args) {
			Object result;
			try {
				result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
				// args[2] is the site MethodType. A target of type
				// (SystemServiceRegistry$106)Object for a void site is rejected here.
				if (!((CallSite) result).getTarget().type().equals(args[2])) {
					throw new WrongMethodTypeException();
				}
			} catch (Error e) {
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
			return result;
		}

		/**
		 * Calls the bootstrap only if it has at least two parameters and takes a Lookup first.
		 * args[2] is taken as the result Class, and the result goes through an identity handle of
		 * that type. Any other bootstrap gets a BootstrapMethodError with no cause.
		 */
		static Object constant(MethodHandle bootstrap, Object... args) {
			try {
				if (bootstrap.type().parameterCount() >= 2) {
					Class lookup = MethodHandles.Lookup.class;
					if (bootstrap.type().parameterType(0) == lookup) {
						Class target = (Class) args[2];
						return MethodHandles.identity(target).invoke(bootstrap.invokeWithArguments(args));
					}
				}
			} catch (Error error) {
				throw error;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
			throw new BootstrapMethodError();
		}

		/**
		 * A LinkageError cause is returned as is. Otherwise the later checks take precedence; for
		 * example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
		 * is that exception.
		 */
		static LinkageError failure(ReflectiveOperationException e) {
			Throwable cause = e.getCause();
			if (cause instanceof LinkageError) {
				return (LinkageError) cause;
			}
			LinkageError linked = new IncompatibleClassChangeError(e.getMessage());
			if (e instanceof IllegalAccessException) {
				linked = new IllegalAccessError(e.getMessage());
			}
			if (e instanceof NoSuchMethodException) {
				linked = new NoSuchMethodError(e.getMessage());
			}
			if (e instanceof NoSuchFieldException) {
				linked = new NoSuchFieldError(e.getMessage());
			}
			linked.initCause(e.getCause() == null ? e : e.getCause());
			return linked;
		}

		// Rethrows any throwable unchecked.
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			// The unchecked cast lets callers rethrow checked exceptions without declaring them;
			// the RuntimeException return type lets a call site be written as throw.
			throw (T) t;
		}
	}
}
