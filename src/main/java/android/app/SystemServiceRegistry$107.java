/*
 * Supplies a RoleManager built from the context's outer context alone. Both the empty constructor
 * body and createService are reached through CallSites returned by Robolectric's
 * InvokeDynamicSupport bootstraps, each targeting a findSpecial handle on a private $$robo$$
 * method. Bootstrap handles, target handles and linked sites are resolved once per class into
 * seven static Linkage.cells slots; a failure there is kept as a LinkageError and rethrown on each
 * use. Each instance first fills __robo_data__ from the "initializing" site, then runs the
 * "__constructor__" site.
 */
package android.app;

import android.app.role.RoleManager;
import android.os.ServiceManager;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class SystemServiceRegistry$107 extends SystemServiceRegistry.CachedServiceFetcher<android.app.role.RoleManager>
		implements ShadowedObject {
	/**
	 * Set from the "initializing" site; a null value makes $$robo$init call that site again.
	 */
	public Object __robo_data__;

	/**
	 * Reached only through the constructor handle in cell 2 via the "__constructor__" site.
	 */
	private void $$robo$$android_app_SystemServiceRegistry_107$__constructor__() {
	}

	private final android.app.role.RoleManager $$robo$$android_app_SystemServiceRegistry_107$createService(
			ContextImpl context) throws ServiceManager.ServiceNotFoundException {
		// Called through cell 4. It declares ServiceNotFoundException, which reaches createService
		// through Linkage.pass even though invokeCreateService does not declare it.
		return new RoleManager(context.getOuterContext());
	}

	private void __constructor__() {
		$$robo$$android_app_SystemServiceRegistry_107$__constructor__();
	}

	SystemServiceRegistry$107() {
		// The order gives the init data to $$robo$getData before the constructor site executes.
		$$robo$init();
		invokeConstructor(this);
	}

	@Override
	public RoleManager createService(ContextImpl context) throws ServiceManager.ServiceNotFoundException {
		return invokeCreateService(this, context);
	}

	@Override
	protected void $$robo$init() {
		// Once a non-null value is stored, later calls do nothing.
		if (__robo_data__ == null) {
			__robo_data__ = invokeInit(this);
		}
	}

	@Override
	public Object $$robo$getData() {
		return __robo_data__;
	}

	private static void invokeConstructor(android.app.SystemServiceRegistry$107 instance) {
		// The lookup and link are unsynchronized; keep settles races by keeping the first stored
		// Linkage.
		Linkage cached = Linkage.cells.get(0);
		if (cached == null) {
			try {
				cached = Linkage.keep(0, Linkage.link(SystemServiceRegistry$107.bootstrapHandle(),
						MethodHandles.lookup(),
						"__constructor__",
						SystemServiceRegistry$107.constructorSiteType(),
						SystemServiceRegistry$107.constructorHandle(),
						0), null);
			} catch (LinkageError e) {
				// Later constructions get this same error rather than another linking attempt.
				cached = Linkage.keep(0, null, e);
			}
		}
		// cached.get throws a stored failure before any invocation happens.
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
				// Shared by the cell 0 and cell 3 sites; it requires the five-parameter
				// bootstrapType signature.
				cached = Linkage.keep(1, MethodHandles.lookup()
						.findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				// Each failed reflective lookup is stored as a LinkageError, so get has only one
				// failure kind to throw.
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
		return MethodType.methodType(CallSite.class, argumentClasses);
	}

	private static MethodType constructorSiteType() {
		Class[] argumentClasses = new Class[] {
			android.app.SystemServiceRegistry$107.class};
		return MethodType.methodType(Void.TYPE, argumentClasses);
	}

	private static MethodHandle constructorHandle() {
		Linkage cached = Linkage.cells.get(2);
		if (cached == null) {
			try {
				// With the caller class equal to the declaring class, the private method is bound
				// directly; the handle gains a leading receiver parameter.
				cached = Linkage.keep(2, MethodHandles.lookup()
						.findSpecial
						(
						SystemServiceRegistry$107.class,
						"$$robo$$android_app_SystemServiceRegistry_107$__constructor__",
						SystemServiceRegistry$107.noArgVoidType(),
						android.app.SystemServiceRegistry$107.class), null);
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

	private static android.app.role.RoleManager invokeCreateService(android.app.SystemServiceRegistry$107 instance, android.app.ContextImpl context) {
		Linkage cached = Linkage.cells.get(3);
		if (cached == null) {
			try {
				// The target handle's type (SystemServiceRegistry$107, ContextImpl)RoleManager
				// must equal createServiceSiteType, or link throws WrongMethodTypeException.
				cached = Linkage.keep(3, Linkage.link(SystemServiceRegistry$107.bootstrapHandle(),
						MethodHandles.lookup(),
						"createService",
						SystemServiceRegistry$107.createServiceSiteType(),
						SystemServiceRegistry$107.createServiceHandle(),
						0), null);
			} catch (LinkageError e) {
				cached = Linkage.keep(3, null, e);
			}
		}
		try {
			// The RoleManager cast makes the invokeExact descriptor match the site type exactly.
			return (RoleManager) ((CallSite) cached.get()).getTarget().invokeExact(instance, context);
		} catch (Throwable e) {
			throw Linkage.pass(e);
		}
	}

	private static MethodType createServiceSiteType() {
		Class[] argumentClasses = new Class[] {
			android.app.SystemServiceRegistry$107.class,
			android.app.ContextImpl.class};
		return MethodType.methodType(android.app.role.RoleManager.class, argumentClasses);
	}

	private static MethodHandle createServiceHandle() {
		Linkage cached = Linkage.cells.get(4);
		if (cached == null) {
			try {
				cached = Linkage.keep(4, MethodHandles.lookup()
						.findSpecial(
						SystemServiceRegistry$107.class,
						"$$robo$$android_app_SystemServiceRegistry_107$createService",
						SystemServiceRegistry$107.createServiceType(),
						android.app.SystemServiceRegistry$107.class), null);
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
		return MethodType.methodType(android.app.role.RoleManager.class, argumentClasses);
	}

	private static Object invokeInit(android.app.SystemServiceRegistry$107 instance) {
		Linkage cached = Linkage.cells.get(5);
		if (cached == null) {
			try {
				// Only the lookup, the name and the site type are passed, matching the three
				// bootstrapInitType parameters.
				cached = Linkage.keep(5, Linkage.link(SystemServiceRegistry$107.bootstrapInitHandle(),
						MethodHandles.lookup(),
						"initializing",
						SystemServiceRegistry$107.initSiteType()), null);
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
				cached = Linkage.keep(6, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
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
			android.app.SystemServiceRegistry$107.class};
		return MethodType.methodType(Object.class, argumentClasses);
	}

	/** Caches each linked call site or method handle, or the error raised while linking it. */
	private static final class Linkage {
		/**
		 * Indexes 0 to 6; each is written at most once, by compareAndSet.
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
			// Returns the stored entry, which may have been written by another thread.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			// A cached failure is thrown before the value is returned.
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object link(MethodHandle bootstrap, Object... args) {
			Object result;
			try {
				// invokeWithArguments spreads the varargs array into the bootstrap's parameters.
				result = bootstrap.invokeWithArguments(args);
				if (!(result instanceof CallSite)) {
					throw new ClassCastException();
				}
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
		 * Works only with a bootstrap that has two or more parameters and a Lookup first; the
		 * Class in args[2] is used as the identity type for the result.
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
		 * The checks run in sequence, so the last matching one wins; an IllegalAccessException
		 * without a cause becomes an IllegalAccessError caused by it.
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
			// The new error records the reflective exception's own cause if it has one, otherwise
			// the exception itself.
			linked.initCause(e.getCause() == null ? e : e.getCause());
			return linked;
		}

		// Rethrows any throwable unchecked.
		static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
			// T is inferred as an unchecked type at each caller, so checked throwables escape
			// without a throws clause.
			throw (T) t;
		}
	}
}
