/*
 * Keeps a per-user cache of whether location is enabled, where each cache miss asks the outer
 * manager's service for the answer. Both the constructor body and recompute are routed through
 * call sites built by Robolectric's InvokeDynamicSupport bootstrap methods, each falling back to a
 * private method in this class as its target. The static helpers create those sites and method
 * handles lazily and store each result, or the LinkageError raised while creating it, in one slot
 * of a shared seven-slot array. Construction must set outer and initialize __robo_data__ before
 * the constructor site is invoked.
 */
package android.location;

import android.app.PropertyInvalidatedCache;
import android.os.RemoteException;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.ShadowedObject;

public class LocationManager$1   extends PropertyInvalidatedCache<java.lang.Integer,java.lang.Boolean> implements ShadowedObject {
/**
 * Per-instance data returned by initSite; it stays null until $$robo$init runs and is exposed
 * through $$robo$getData.
 */
public java.lang.Object __robo_data__;
/**
 * Owning manager whose service answers recompute; set only by the three-argument constructor.
 */
LocationManager   outer;

        /**
         * The body is empty because the superclass state is set by super(maxEntries, propertyName)
         * in the constructor.
         */
        private void $$robo$$android_location_LocationManager_1$__constructor__(         LocationManager   manager,       int maxEntries,       java.lang.String propertyName)
        {
        }




        /**
         * This is the target the recompute call site reaches through recomputeHandle. It asks the
         * service whether location is enabled for userId.
         */
        private final java.lang.Boolean   $$robo$$android_location_LocationManager_1$recompute(         java.lang.Integer   userId)
        {
            
        try {
            // The answer is returned unchanged, and the PropertyInvalidatedCache superclass keeps
            // it for this user id.
            return outer.mService.isLocationEnabledForUser(userId);
        } catch (RemoteException e) {
            // rethrowFromSystemServer yields a RuntimeException, and throwing it lets the method
            // end without returning a value.
            throw e.rethrowFromSystemServer();
        }
    
        }



        private void  __constructor__(  LocationManager   manager,     int maxEntries,     java.lang.String propertyName){  $$robo$$android_location_LocationManager_1$__constructor__(manager,maxEntries,propertyName); }


    /**
     * Order matters: outer is assigned before the constructor site runs, and __robo_data__ is set
     * before that site is reached.
     */
    LocationManager$1  (LocationManager   manager,     int maxEntries,     java.lang.String propertyName) {
            super(maxEntries, propertyName);outer = manager;{ $$robo$init(); }constructorSite(this,manager,maxEntries,propertyName);}
            
        @java.lang.Override
        protected java.lang.Boolean   recompute(                  java.lang.Integer  userId)
        {
            // Dispatches through the shared call site rather than calling the private method
            // directly, so whatever target the bootstrap chose answers the cache miss.
            return recomputeSite(this,userId);
        }
        
/**
 * Sets up __robo_data__ only, leaving outer null and skipping the constructor call site.
 */
public    LocationManager$1 (){$$robo$init();}

/**
 * Calls initSite only while the field is null, so being reached from more than one constructor
 * path does not replace data already stored.
 */
@java.lang.Override
protected  void     $$robo$init(){if (__robo_data__ == null) {__robo_data__ = initSite(this);}}

@java.lang.Override
public java.lang.Object     $$robo$getData(){return this.__robo_data__;}
            
            private static final void constructorSite(LocationManager$1 receiver, LocationManager manager,      int maxEntries,      java.lang.String propertyName) {
                // Slot 0 holds the constructor call site; slots 1 to 6 hold the other handles and
                // sites built below.
                CallSiteLinker linker = CallSiteLinker.cells.get(0);
                // Two threads may both get here and each build a site; keep makes both use
                // whichever result was stored first.
                if (linker == null) {
                    try {
                        Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0);
                        linker = CallSiteLinker.keep(0, site, null);
                    } catch (LinkageError e) {
                        // Keeping the error means every later construction rethrows it from get()
                        // without retrying the bootstrap.
                        linker = CallSiteLinker.keep(0, null, e);
                    }
                }
                // invokeExact needs the static argument types (LocationManager$1, LocationManager,
                // int, String) and the void result to match constructorType exactly.
                try {
                    ((CallSite)linker.get()).getTarget().invokeExact(receiver, manager, maxEntries, propertyName);
                } catch (Throwable t) {
                    throw CallSiteLinker.pass(t);
                }
            }

            /**
             * The returned handle is the bootstrap method the constructor and recompute sites
             * share; a failed lookup is cached and thrown on each call.
             */
            private static MethodHandle bootstrapHandle() {
                CallSiteLinker linker = CallSiteLinker.cells.get(1);
                if (linker == null) {
                    try {
                        MethodHandle method = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType());
                        linker = CallSiteLinker.keep(1, method, null);
                    } catch (ReflectiveOperationException e) {
                        // Reflective lookup failures are turned into the matching LinkageError so
                        // that one cached error type covers every failure.
                        linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
                    } catch (LinkageError e) {
                        linker = CallSiteLinker.keep(1, null, e);
                    }
                }
                return (MethodHandle)linker.get();
            }

            private static MethodType bootstrapType() {
                Class<?> classes[] = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class};
                return MethodType.methodType(CallSite.class, classes);
            }

            private static MethodType constructorType() {
                Class<?> classes[] = new Class<?>[] {LocationManager$1.class, LocationManager.class, int.class, String.class};
                return MethodType.methodType(void.class, classes);
            }
            
            /**
             * findSpecial with this class as the caller binds the private method directly, and the
             * handle gains the receiver as a leading parameter. The method type (LocationManager,
             * int, String)void therefore becomes (LocationManager$1, LocationManager, int,
             * String)void, which is exactly constructorType.
             */
            private static MethodHandle constructorHandle() {
                CallSiteLinker linker = CallSiteLinker.cells.get(2);
                if (linker == null) {
                    try {
                        MethodHandle method = MethodHandles.lookup().findSpecial(LocationManager$1.class, "$$robo$$android_location_LocationManager_1$__constructor__", superConstructorType(), LocationManager$1.class);
                        linker = CallSiteLinker.keep(2, method, null);
                    } catch (ReflectiveOperationException e) {
                        linker = CallSiteLinker.keep(2, null, CallSiteLinker.failure(e));
                    } catch (LinkageError e) {
                        linker = CallSiteLinker.keep(2, null, e);
                    }
                }
                return (MethodHandle)linker.get();
            }

            private static MethodType superConstructorType() {
                Class<?> classes[] = new Class<?>[] {LocationManager.class, int.class, String.class};
                return MethodType.methodType(void.class, classes);
            }
            /**
             * Follows the same build-once pattern as constructorSite but uses slots 3 and 4.
             */
            private static final java.lang.Boolean recomputeSite(LocationManager$1 receiver, java.lang.Integer userId) {
                CallSiteLinker linker = CallSiteLinker.cells.get(3);
                if (linker == null) {
                    try {
                        Object site = CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "recompute", recomputeSiteType(), recomputeHandle(), 0);
                        linker = CallSiteLinker.keep(3, site, null);
                    } catch (LinkageError e) {
                        linker = CallSiteLinker.keep(3, null, e);
                    }
                }
                try {
                    // The Boolean cast is needed so the static return type given to invokeExact
                    // matches the site type.
                    return (java.lang.Boolean)((CallSite)linker.get()).getTarget().invokeExact(receiver, userId);
                } catch (Throwable t) {
                    throw CallSiteLinker.pass(t);
                }
            }
            
            private static MethodType recomputeSiteType() {
                Class<?> classes[] = new Class<?>[] {LocationManager$1.class, java.lang.Integer.class};
                return MethodType.methodType(java.lang.Boolean.class, classes);
            }
            
            /**
             * As with constructorHandle, the receiver is added in front, so (Integer)Boolean
             * becomes (LocationManager$1, Integer)Boolean, matching recomputeSiteType.
             */
            private static MethodHandle recomputeHandle() {
                CallSiteLinker linker = CallSiteLinker.cells.get(4);
                if (linker == null) {
                    try {
                        MethodHandle method = MethodHandles.lookup().findSpecial(LocationManager$1.class, "$$robo$$android_location_LocationManager_1$recompute", recomputeHandleType(), LocationManager$1.class);
                        linker = CallSiteLinker.keep(4, method, null);
                    } catch (ReflectiveOperationException e) {
                        linker = CallSiteLinker.keep(4, null, CallSiteLinker.failure(e));
                    } catch (LinkageError e) {
                        linker = CallSiteLinker.keep(4, null, e);
                    }
                }
                return (MethodHandle)linker.get();
            }

            private static MethodType recomputeHandleType() {
                Class<?> classes[] = new Class<?>[] {java.lang.Integer.class};
                return MethodType.methodType(java.lang.Boolean.class, classes);
            }
            
            /**
             * Unlike the other two sites, this one passes no fallback target, and the bootstrap
             * receives only the lookup, the name "initializing" and the type
             * (LocationManager$1)Object.
             */
            private static final java.lang.Object initSite(LocationManager$1 receiver) {
                CallSiteLinker linker = CallSiteLinker.cells.get(5);
                if (linker == null) {
                    try {
                        Object site = CallSiteLinker.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initSiteType());
                        linker = CallSiteLinker.keep(5, site, null);
                    } catch (LinkageError e) {
                        linker = CallSiteLinker.keep(5, null, e);
                    }
                }
                try {
                    return (java.lang.Object)((CallSite)linker.get()).getTarget().invokeExact(receiver);
                } catch (Throwable t) {
                    throw CallSiteLinker.pass(t);
                }
            }
            
            private static MethodHandle initBootstrapHandle() {
                CallSiteLinker linker = CallSiteLinker.cells.get(6);
                if (linker == null) {
                    try {
                        MethodHandle method = MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", initBootstrapType());
                        linker = CallSiteLinker.keep(6, method, null);
                    } catch (ReflectiveOperationException e) {
                        linker = CallSiteLinker.keep(6, null, CallSiteLinker.failure(e));
                    } catch (LinkageError e) {
                        linker = CallSiteLinker.keep(6, null, e);
                    }
                }
                return (MethodHandle)linker.get();
            }

            private static MethodType initBootstrapType() {
                Class<?> classes[] = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
                return MethodType.methodType(CallSite.class, classes);
            }
            
            private static MethodType initSiteType() {
                Class<?> classes[] = new Class<?>[] {LocationManager$1.class};
                return MethodType.methodType(java.lang.Object.class, classes);
            }
            
            /**
             * Holds either a built value or the LinkageError that prevented building it. Instances
             * never change, so a slot's content can be shared between threads once the
             * compare-and-set has published it.
             */
            private static final class CallSiteLinker {
                /**
                 * Indexes: 0 constructor site, 1 bootstrap handle, 2 constructor handle, 3
                 * recompute site, 4 recompute handle, 5 init site, 6 init bootstrap handle.
                 */
                static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(7);

                final Object value;
                final LinkageError error;

                CallSiteLinker(Object value, LinkageError error) {
                    this.value = value;
                    this.error = error;
                }

                // The first result stored in a cell wins; later callers get that one.
                protected static CallSiteLinker keep(int i, Object value, LinkageError error) {
                    cells.compareAndSet(i, null, new CallSiteLinker(value, error));
                    return cells.get(i);
                }

                /**
                 * Throws the stored error every time, so a slot that failed to link fails again on
                 * each use.
                 */
                protected Object get() {
                    if (this.error != null) {
                        throw this.error;
                    }
                    return this.value;
                }

                /**
                 * In every call here parameters[2] is the requested MethodType.
                 */
                static Object site(MethodHandle bootstrap, Object... parameters) {
                    try {
                        Object o = bootstrap.invokeWithArguments(parameters);
                        // A bootstrap that returns something other than a CallSite is rejected
                        // before it can be cached.
                        if (!(o instanceof CallSite)) {
                            throw new ClassCastException();
                        }
                        CallSite callSite = (CallSite)o;
                        // For recompute, the target must have exactly the type (LocationManager$1,
                        // Integer)Boolean; any other type, even a compatible one, raises
                        // WrongMethodTypeException.
                        if (!callSite.getTarget().type().equals(parameters[2])){
                            throw new WrongMethodTypeException();
                        }
                        return callSite;
                    } catch (Error e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new BootstrapMethodError(t);
                    }
                }

                static Object constant(MethodHandle bootstrap, Object... parameters) {
                    try {
                        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                            throw new BootstrapMethodError();
                        }
                        Class<?> type = (Class<?>)parameters[2];
                        return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(parameters));
                    } catch (Error e) {
                        throw e;
                    } catch (Throwable t) {
                        throw new BootstrapMethodError(t);
                    }
                }

                static LinkageError failure(ReflectiveOperationException e) {
                    // A cause that is already a LinkageError is returned as it is.
                    if (e.getCause() instanceof LinkageError) {
                        return (LinkageError)e.getCause();
                    }
                    // Checks run in order and later matches overwrite result; for example, a
                    // NoSuchMethodException becomes a NoSuchMethodError, and any unlisted subtype
                    // stays an IncompatibleClassChangeError.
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
                    // A NoSuchMethodException with no cause ends up as the cause of its own
                    // NoSuchMethodError.
                    result.initCause(e.getCause() == null ? e : e.getCause());
                    return result;
                }

                /**
                 * T is inferred as an unchecked type at each call, so checked throwables from
                 * invokeExact propagate without a throws clause. The method never returns, and the
                 * RuntimeException return type lets callers write throw pass(t).
                 */
                static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
                    throw (T)t;
                }
            }
            
}
