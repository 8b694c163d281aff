/*
 * Holds a list of ResolverHostsParcel entries and an int tcMode, and moves them through an android
 * Parcel in a size-prefixed layout. The constructor, writeToParcel, readFromParcel and
 * describeContents do no work themselves. Each calls a static link helper that fetches a cached
 * CallSite and invokes its target, while the private $$robo$$ methods hold the field logic and are
 * handed to the bootstrap as method handles. cell links each call site, bootstrap method and
 * target handle once per fixed index, and caches the result or the LinkageError in the nested
 * Linkage class. InvokeDynamicSupport supplies both bootstrap methods.
 */
package android.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowedObject;

public class ResolverOptionsParcel implements Parcelable, ShadowedObject {
/**
 * The constructor body starts this as an empty array. readFromParcel may replace it with null,
 * since createTypedArray returns null when the stored array length is negative.
 */
public ResolverHostsParcel[] hosts;
public int tcMode;
/**
 * Assigned only in __staticInitializer__, so it stays null until that method has run.
 */
public static Parcelable.Creator<ResolverOptionsParcel> CREATOR;

    static {
        // Reports class initialization to RobolectricInternals when the class is initialized.
        RobolectricInternals.classInitializing(ResolverOptionsParcel.class);
    }

public ResolverOptionsParcel() {
        // Runs before linkConstructor so __robo_data__ is already set when the constructor call
        // site is invoked with this instance.
        $$robo$init();
        linkConstructor(this);
    }
@Override
        public void writeToParcel(Parcel parcel, int i) {
        // Goes through the call site in cell 3; the byte layout itself is in the private
        // writeToParcel body.
        linkWriteToParcel(this, parcel, i);
    }
public void readFromParcel(Parcel parcel) {
        linkReadFromParcel(this, parcel);
    }
@Override
        public int describeContents() {
            return linkDescribeContents(this);
        }
    /**
     * Holds the object returned by the initializing call site; set once by $$robo$init and read
     * back by $$robo$getData.
     */
    public Object __robo_data__;
    private void $$robo$$android_net_ResolverOptionsParcel$__constructor__() {
            this.hosts = new ResolverHostsParcel[0];
            this.tcMode = 0;
        }
    private final void $$robo$$android_net_ResolverOptionsParcel$writeToParcel(Parcel _aidl_parcel, int _aidl_flag) {
        // A placeholder size int is written first, then the fields, and the placeholder is then
        // overwritten with the byte count from start to end, header included. With an empty hosts
        // array the size int, the array length and tcMode take 4 bytes each, so 12 is stored.
        int _aidl_start_pos = _aidl_parcel.dataPosition();
        _aidl_parcel.writeInt(0);
        _aidl_parcel.writeTypedArray(this.hosts, 0);
        _aidl_parcel.writeInt(this.tcMode);
        int _aidl_end_pos = _aidl_parcel.dataPosition();
        // Jumps back to overwrite the placeholder, then returns to the end so later writes append
        // after this object.
        _aidl_parcel.setDataPosition(_aidl_start_pos);
        _aidl_parcel.writeInt(_aidl_end_pos - _aidl_start_pos);
        _aidl_parcel.setDataPosition(_aidl_end_pos);
    }
    private final void $$robo$$android_net_ResolverOptionsParcel$readFromParcel(Parcel _aidl_parcel) {
        final int _aidl_start_pos = _aidl_parcel.dataPosition();
        final int _aidl_parcelable_size = _aidl_parcel.readInt();
        // A negative size returns before the try, so the position stays just after the size int
        // and both fields keep their current values.
        if (_aidl_parcelable_size < 0) { return; }
        try {
        // A field is read only while bytes remain inside the declared size. A size of 4 covers
        // only the size int itself, so reading stops here and hosts and tcMode are left unchanged.
        if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) { return; }
        this.hosts = _aidl_parcel.createTypedArray(ResolverHostsParcel.CREATOR);
        if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) { return; }
        this.tcMode = _aidl_parcel.readInt();
        if (_aidl_parcel.dataPosition() - _aidl_start_pos >= _aidl_parcelable_size) { return; }
        } finally {
        // Sets the position to start plus the declared size even when a read throws, skipping any
        // bytes beyond the fields read here.
        _aidl_parcel.setDataPosition(_aidl_start_pos + _aidl_parcelable_size);
        }
    }
    private final int $$robo$$android_net_ResolverOptionsParcel$describeContents() {
        // Returns 0, so no special contents such as file descriptors are reported.
        return 0;
    }
    static void __staticInitializer__() {
        ResolverOptionsParcel.CREATOR = new ResolverOptionsParcelCreator();
    }
    protected void $$robo$init() {
        // Fills the field only while it is null, so a repeated call keeps the first value.
        if (__robo_data__ == null) {
            __robo_data__ = linkInitializing(this);
        }
    }
    public Object $$robo$getData() {
        return __robo_data__;
    }
    private static void linkConstructor(ResolverOptionsParcel that) {
        Linkage linked = cell(0);
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(that);
        } catch (Throwable t) {
            // Linkage.pass rethrows any Throwable from the target unchanged, checked ones
            // included, without wrapping.
            throw Linkage.pass(t);
        }
    }
    private static MethodHandle bootstrapHandle() {
        return (MethodHandle) cell(1).get();
    }
    private static MethodType bootstrapType() {
        // The bootstrap in cell 1 must take a lookup, a name, the site type, a target handle and
        // an int, and return a CallSite.
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class, int.class);
    }
    private static MethodType constructorType() {
        return MethodType.methodType(void.class, ResolverOptionsParcel.class);
    }
    private static MethodHandle constructorHandle() {
        return (MethodHandle) cell(2).get();
    }
    private static MethodType voidNoArgsType() {
        return MethodType.methodType(void.class);
    }
    private static void linkWriteToParcel(ResolverOptionsParcel that, Parcel parcel, int i) {
        Linkage linked = cell(3);
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(that, parcel, i);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType writeToParcelSiteType() {
        // The site type carries the receiver as its first parameter. writeToParcelType omits it
        // because findSpecial adds the receiver to the handle it returns.
        return MethodType.methodType(void.class, ResolverOptionsParcel.class, Parcel.class, int.class);
    }
    private static MethodHandle writeToParcelHandle() {
        return (MethodHandle) cell(4).get();
    }
    private static MethodType writeToParcelType() {
        return MethodType.methodType(void.class, Parcel.class, int.class);
    }
    private static void linkReadFromParcel(ResolverOptionsParcel that, Parcel parcel) {
        Linkage linked = cell(5);
        try {
            ((CallSite)linked.get()).getTarget().invokeExact(that, parcel);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType readFromParcelSiteType() {
        return MethodType.methodType(void.class, ResolverOptionsParcel.class, Parcel.class);
    }
    private static MethodHandle readFromParcelHandle() {
        return (MethodHandle) cell(6).get();
    }
    private static MethodType readFromParcelType() {
        return MethodType.methodType(void.class, Parcel.class);
    }
    private static int linkDescribeContents(ResolverOptionsParcel that) {
        Linkage linked = cell(7);
        try {
            // The (int) cast gives the call exactly the site's return type, which invokeExact
            // requires.
            return (int)((CallSite)linked.get()).getTarget().invokeExact(that);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodType describeContentsSiteType() {
        return MethodType.methodType(int.class, ResolverOptionsParcel.class);
    }
    private static MethodHandle describeContentsHandle() {
        return (MethodHandle) cell(8).get();
    }
    private static MethodType describeContentsType() {
        return MethodType.methodType(int.class);
    }
    private static Object linkInitializing(ResolverOptionsParcel that) {
        // Cell 9 links with initBootstrapHandle instead of bootstrapHandle and passes no target
        // handle, only lookup, name and type.
        Linkage linked = cell(9);
        try {
            return (Object)((CallSite)linked.get()).getTarget().invokeExact(that);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }
    private static MethodHandle initBootstrapHandle() {
        return (MethodHandle) cell(10).get();
    }
    private static MethodType bootstrapInitType() {
        return MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }
    private static MethodType initializingSiteType() {
        return MethodType.methodType(Object.class, ResolverOptionsParcel.class);
    }
    private void __constructor__() {
        $$robo$$android_net_ResolverOptionsParcel$__constructor__();
    }
    /**
     * Pairs a linked value with the LinkageError from linking it; cell builds each one with only
     * one of the two set. One instance per index is kept in cells.
     */
    private static final class Linkage {
        /**
         * The length must cover every index that cell handles, here 0 to 10.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(11);
        private final Object value;
        private final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet stores only the first Linkage for an index, and a thread that loses a
            // race gets back the stored one. Every caller therefore sees the same value or error.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }
        Object get() {
            // A cached error is rethrown on every call, so a failed link fails the same way each
            // time and is never retried.
            if (error == null) {
                return value;
            }
            throw error;
        }
        /**
         * Invokes the bootstrap with the given arguments, where index 2 is the site type. The
         * result is accepted only if it is a CallSite whose target type equals that type. Errors
         * from the bootstrap, LinkageErrors included, pass through unwrapped.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // This also wraps the two exceptions thrown above, so cell caches them as a
                // LinkageError.
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, then passes its
         * result through an identity handle for the class in arguments[2]. A value of another
         * class fails and is wrapped in a BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        /**
         * Turns a reflective lookup failure into the matching LinkageError: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, and IncompatibleClassChangeError for anything
         * else. A LinkageError already set as the cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException source) {
            if (source.getCause() instanceof LinkageError) {
                return (LinkageError)source.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(source.getMessage());
            if (source instanceof IllegalAccessException) {
                error = new IllegalAccessError(source.getMessage());
            }
            if (source instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(source.getMessage());
            }
            if (source instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(source.getMessage());
            }
            // The new error's cause is the source's own cause when it has one, otherwise the
            // source itself.
            error.initCause(source.getCause() == null ? source : source.getCause());
            return error;
        }
        @SuppressWarnings(value = "unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    // Links the call site or method handle of the given cell once and caches the result or the linkage error.
    private static Linkage cell(int index) {
        // An index outside 0 to 10 throws IndexOutOfBoundsException here, before the switch is
        // reached.
        Linkage linked = Linkage.cells.get(index);
        if (linked != null) {
            return linked;
        }
        try {
            switch (index) {
            case 0:
                // A site first links its bootstrap in cell 1 and its target in cell 2. If either
                // cached an error, its get throws that LinkageError, and the catch below caches it
                // for this index as well.
                return Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", constructorType(), constructorHandle(), 0), null);
            case 1:
                return Linkage.keep(index, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
            case 2:
                // findSpecial with this class as caller gives a handle to the private method with
                // the receiver as an extra first parameter, called without virtual dispatch.
                return Linkage.keep(index, MethodHandles.lookup().findSpecial(ResolverOptionsParcel.class, "$$robo$$android_net_ResolverOptionsParcel$__constructor__", voidNoArgsType(), ResolverOptionsParcel.class), null);
            case 3:
                return Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "writeToParcel", writeToParcelSiteType(), writeToParcelHandle(), 0), null);
            case 4:
                return Linkage.keep(index, MethodHandles.lookup().findSpecial(ResolverOptionsParcel.class, "$$robo$$android_net_ResolverOptionsParcel$writeToParcel", writeToParcelType(), ResolverOptionsParcel.class), null);
            case 5:
                return Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "readFromParcel", readFromParcelSiteType(), readFromParcelHandle(), 0), null);
            case 6:
                return Linkage.keep(index, MethodHandles.lookup().findSpecial(ResolverOptionsParcel.class, "$$robo$$android_net_ResolverOptionsParcel$readFromParcel", readFromParcelType(), ResolverOptionsParcel.class), null);
            case 7:
                return Linkage.keep(index, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describeContents", describeContentsSiteType(), describeContentsHandle(), 0), null);
            case 8:
                return Linkage.keep(index, MethodHandles.lookup().findSpecial(ResolverOptionsParcel.class, "$$robo$$android_net_ResolverOptionsParcel$describeContents", describeContentsType(), ResolverOptionsParcel.class), null);
            case 9:
                return Linkage.keep(index, Linkage.site(initBootstrapHandle(), MethodHandles.lookup(), "initializing", initializingSiteType()), null);
            case 10:
                return Linkage.keep(index, MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()), null);
            default:
                throw new AssertionError();
            }
        } catch (ReflectiveOperationException e) {
            // A failed reflective lookup is converted and cached, so later calls rethrow the same
            // error.
            return Linkage.keep(index, null, Linkage.failure(e));
        } catch (LinkageError e) {
            return Linkage.keep(index, null, e);
        }
    }
}
