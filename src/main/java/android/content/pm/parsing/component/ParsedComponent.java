/*
 * Holds the attributes shared by a parsed package component (name, package name, resource ids,
 * label, flags, intent filters and metadata) and moves them through Parcels. Each constructor and
 * each public getter, setter and Parcelable method hands off to a static invoker. On first use,
 * that invoker asks a bootstrap method in InvokeDynamicSupport for a CallSite whose target is the
 * matching private $$robo$$ method holding the real body, then calls that target with invokeExact.
 * Resolved call sites, method handles and resolution errors live in the shared Linkage.cells
 * array, one cell per site or handle, and a filled cell is reused by every later call. Every
 * constructor runs $$robo$init before its body, and writeToParcel and the Parcel constructor must
 * handle fields in the same order.
 */
package android.content.pm.parsing.component;

import android.content.ComponentName;
import android.content.pm.parsing.ParsingPackageImpl;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.internal.util.CollectionUtils;
import com.android.internal.util.Parcelling;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.robolectric.internal.bytecode.InvokeDynamicSupport;
import org.robolectric.internal.bytecode.RobolectricInternals;
import org.robolectric.internal.bytecode.ShadowedObject;

/**
 * Subclasses reach the shared state through the package-private fields, the public copy
 * constructor and the protected Parcel constructor. Every public getter and setter here routes
 * through a cached call site instead of running its body inline.
 */
public abstract class ParsedComponent implements Parcelable, ShadowedObject {

  /**
   * Set by $$robo$init to whatever invokeInitializing returns, and handed out unchanged by
   * $$robo$getData. If that value is null, the next $$robo$init call tries again.
   */
  public Object __robo_data__;
  /**
   * Parceler for the intent list, assigned only in __staticInitializer__. writeToParcel and the
   * Parcel constructor both call it, so that initializer must have run before any instance is
   * parceled or unparceled.
   */
  private static ParsedIntentInfo.ListParceler sForIntentInfos;
  private String name;

  /**
   * icon, labelRes, logo, banner and descriptionRes are plain ints that are copied, parceled and
   * returned without checks. Zero is just the Java default when nothing sets them.
   */
  int icon;
  int labelRes;
  /**
   * Kept as a CharSequence rather than a String, and parceled with the matching writeCharSequence
   * and readCharSequence pair.
   */
  CharSequence nonLocalizedLabel;

  int logo;
  int banner;

  int descriptionRes;

  /** Flags of any attributes that apply to all components */
  int flags;

  /**
   * Interned when set through setPackageName. The Parcel constructor instead stores whatever
   * sForInternedString.unparcel returns.
   */
  private String packageName;
  /**
   * Null until the first addIntent call or an unparcel. getIntents turns null into an empty list,
   * so callers never get null from it.
   */
  private List<ParsedIntentInfo> intents;
  /**
   * Lazily built cache of the package and name pair. setPackageName clears it so the next
   * getComponentName rebuilds it from the new package.
   */
  private ComponentName componentName;
  /**
   * Protected so subclasses can set it. The copy constructor shares this Bundle reference rather
   * than copying it, so changes to its contents show in both objects.
   */
  protected Bundle metaData;

  static {
    // Class initialization is passed to RobolectricInternals here. sForIntentInfos is not set in
    // this block but in __staticInitializer__.
    RobolectricInternals.classInitializing(ParsedComponent.class);
  }

  /**
   * Leaves every field at its Java default: the ints at 0, and name, packageName, intents,
   * componentName and metaData at null.
   */
  private void $$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__() {
  }

  /** Sets all internal state from the given component, but does NOT keep the same reference */
  private void $$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__(ParsedComponent other) {
    // The same Bundle object is kept, not a copy.
    metaData = other.metaData;
    name = other.name;
    icon = other.getIcon();
    labelRes = other.getLabelRes();
    nonLocalizedLabel = other.getNonLocalizedLabel();
    logo = other.getLogo();
    banner = other.getBanner();
    descriptionRes = other.getDescriptionRes();
    flags = other.getFlags();
    // Going through setPackageName interns the value and clears componentName, so the copy builds
    // its own ComponentName on first request.
    this.setPackageName(other.packageName);
    // getIntents returns an empty list when other has none, so the ArrayList always has a source.
    // The copy gets its own list holding the same ParsedIntentInfo objects, so adding to one
    // component's list leaves the other's unchanged.
    this.intents = new ArrayList<>(other.getIntents());
  }

  /**
   * Stores the list that CollectionUtils.add returns instead of adding in place, which matters
   * while intents is still null before the first intent.
   */
  private final void $$robo$$android_content_pm_parsing_component_ParsedComponent$addIntent(ParsedIntentInfo intent) {
    intents = CollectionUtils.add(intents, intent);
  }

  private final List<ParsedIntentInfo> $$robo$$android_content_pm_parsing_component_ParsedComponent$getIntents() {
    // The list from Collections.emptyList cannot be modified. When no intents exist yet, callers
    // must use addIntent rather than add to the returned list.
    return intents != null ? intents : Collections.emptyList();
  }

  /**
   * Interns the name so equal names share one String, and returns this so calls can be chained.
   */
  private final ParsedComponent $$robo$$android_content_pm_parsing_component_ParsedComponent$setName(String name) {
    this.name = TextUtils.safeIntern(name);
    return this;
  }

  private final void $$robo$$android_content_pm_parsing_component_ParsedComponent$setPackageName(String packageName) {
    this.packageName = TextUtils.safeIntern(packageName);
    // Clearing the cache keeps getComponentName in step with the new package. For example, after
    // setPackageName("a"), the next getComponentName uses package a, not a pair built earlier.
    this.componentName = null;
  }

  /**
   * Built on the first call from getPackageName and getName, then reused until setPackageName sets
   * the cache back to null.
   */
  private final ComponentName $$robo$$android_content_pm_parsing_component_ParsedComponent$getComponentName() {
    if (componentName == null) {
      componentName = new ComponentName(getPackageName(), getName());
    }
    return componentName;
  }

  /**
   * Zero tells the Parcelable framework that the parceled form holds no special objects such as
   * file descriptors.
   */
  private final int $$robo$$android_content_pm_parsing_component_ParsedComponent$describeContents() {
    return 0;
  }

  /**
   * Writes in a fixed order that the Parcel constructor reads back one for one: name, icon,
   * labelRes, nonLocalizedLabel, logo, banner, descriptionRes, flags, packageName, intents,
   * metaData. Reordering either side shifts and corrupts every later field.
   */
  private final void $$robo$$android_content_pm_parsing_component_ParsedComponent$writeToParcel(Parcel dest,
      int flags) {
    // name is written raw with writeString, matching readString in the Parcel constructor.
    dest.writeString(name);
    dest.writeInt(getIcon());
    dest.writeInt(getLabelRes());
    dest.writeCharSequence(getNonLocalizedLabel());
    dest.writeInt(getLogo());
    dest.writeInt(getBanner());
    dest.writeInt(getDescriptionRes());
    // The flags parameter hides the field of the same name, so the field is written through
    // getFlags. The parameter is only passed on to the two parcelers below.
    dest.writeInt(getFlags());
    // packageName goes through the shared interned-string parceler from ParsingPackageImpl, which
    // the Parcel constructor also uses to read it back.
    ParsingPackageImpl.sForInternedString.parcel(this.packageName, dest, flags);
    // getIntents is used so that a null list is written as an empty one.
    sForIntentInfos.parcel(getIntents(), dest, flags);
    dest.writeBundle(metaData);
  }

  /**
   * Reads fields in exactly the order writeToParcel wrote them. componentName is not parceled and
   * stays null, so it is rebuilt on demand.
   */
  private void $$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__(Parcel in) {
    // Object's class loader is the one handed to readBundle for the Bundle's contents.
    final ClassLoader boot = Object.class.getClassLoader();

    // name is taken as read, without the interning that setName applies.
    this.name = in.readString();
    this.icon = in.readInt();
    this.labelRes = in.readInt();
    this.nonLocalizedLabel = in.readCharSequence();
    this.logo = in.readInt();
    this.banner = in.readInt();
    this.descriptionRes = in.readInt();
    this.flags = in.readInt();
    // Assigned directly rather than through setPackageName. componentName is still null in a new
    // object, so no reset is needed.
    this.packageName = ParsingPackageImpl.sForInternedString.unparcel(in);
    // The list comes from sForIntentInfos. Because writeToParcel writes an empty list in place of
    // null, this reads back whatever that parceler makes of an empty list.
    this.intents = sForIntentInfos.unparcel(in);
    this.metaData = in.readBundle(boot);
  }

  private final String $$robo$$android_content_pm_parsing_component_ParsedComponent$getName() {
    return name;
  }

  private final int $$robo$$android_content_pm_parsing_component_ParsedComponent$getIcon() {
    return icon;
  }

  private final int $$robo$$android_content_pm_parsing_component_ParsedComponent$getLabelRes() {
    return labelRes;
  }

  private final CharSequence $$robo$$android_content_pm_parsing_component_ParsedComponent$getNonLocalizedLabel() {
    return nonLocalizedLabel;
  }

  private final int $$robo$$android_content_pm_parsing_component_ParsedComponent$getLogo() {
    return logo;
  }

  private final int $$robo$$android_content_pm_parsing_component_ParsedComponent$getBanner() {
    return banner;
  }

  private final int $$robo$$android_content_pm_parsing_component_ParsedComponent$getDescriptionRes() {
    return descriptionRes;
  }

  private final int $$robo$$android_content_pm_parsing_component_ParsedComponent$getFlags() {
    return flags;
  }

  private final String $$robo$$android_content_pm_parsing_component_ParsedComponent$getPackageName() {
    return packageName;
  }

  private final Bundle $$robo$$android_content_pm_parsing_component_ParsedComponent$getMetaData() {
    return metaData;
  }

  /**
   * Fetches or creates the shared ListParceler through Parcelling.Cache. It must run before
   * writeToParcel or the Parcel constructor, which both dereference sForIntentInfos.
   */
  static void __staticInitializer__() {
    sForIntentInfos = Parcelling.Cache.getOrCreate(ParsedIntentInfo.ListParceler.class);
  }

  private void __constructor__() {
    $$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__();
  }

  /**
   * $$robo$init runs first so __robo_data__ exists, then invokeConstructor runs the empty body
   * through its call site in cell 0.
   */
  ParsedComponent() {
    $$robo$init();
    invokeConstructor(this);
  }

  private void __constructor__(ParsedComponent other) {
    $$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__(other);
  }

  /**
   * Same two steps as the default constructor, with cell 3 routing to the copy body.
   */
  public ParsedComponent(ParsedComponent other) {
    $$robo$init();
    invokeCopyConstructor(this, other);
  }

  /**
   * This method and each public getter and setter below it, up to getMetaData, is a thin entry
   * that passes this and its arguments to a static invoker. The invoker's cached call site then
   * runs the matching private body.
   */
  public void addIntent(ParsedIntentInfo intent) {
    invokeAddIntent(this, intent);
  }

  public List<ParsedIntentInfo> getIntents() {
    return invokeGetIntents(this);
  }

  public ParsedComponent setName(String name) {
    return invokeSetName(this, name);
  }

  public void setPackageName(String packageName) {
    invokeSetPackageName(this, packageName);
  }

  public ComponentName getComponentName() {
    return invokeGetComponentName(this);
  }

  @Override
  public int describeContents() {
    return invokeDescribeContents(this);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flags argument is passed through unchanged to the private body.
    invokeWriteToParcel(this, dest, flags);
  }

  private void __constructor__(Parcel in) {
    $$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__(in);
  }

  /**
   * Subclasses chain here from their own Parcel constructors. The base fields are read first, so a
   * subclass's own fields come after them in the Parcel.
   */
  protected ParsedComponent(Parcel in) {
    $$robo$init();
    invokeParcelConstructor(this, in);
  }

  public String getName() {
    return invokeGetName(this);
  }

  public int getIcon() {
    return invokeGetIcon(this);
  }

  public int getLabelRes() {
    return invokeGetLabelRes(this);
  }

  public CharSequence getNonLocalizedLabel() {
    return invokeGetNonLocalizedLabel(this);
  }

  public int getLogo() {
    return invokeGetLogo(this);
  }

  public int getBanner() {
    return invokeGetBanner(this);
  }

  public int getDescriptionRes() {
    return invokeGetDescriptionRes(this);
  }

  public int getFlags() {
    return invokeGetFlags(this);
  }

  public String getPackageName() {
    return invokeGetPackageName(this);
  }

  public Bundle getMetaData() {
    return invokeGetMetaData(this);
  }

  /**
   * Sets __robo_data__ only when it is null. Calling this again, from a subclass constructor for
   * example, keeps the first value unless that value was null.
   */
  protected void $$robo$init() {
    if (__robo_data__ == null) {
      __robo_data__ = invokeInitializing(this);
    }
  }

  /**
   * Returns the object $$robo$init stored, or null before it has run.
   */
  public Object $$robo$getData() {
    return __robo_data__;
  }

  /**
   * Cell 0 caches the CallSite for the default constructor. On first use the bootstrap from cell 1
   * gets the lookup, the name "__constructor__", the site type (ParsedComponent)void, the body
   * handle from cell 2 and a trailing 0.
   */
  private static void invokeConstructor(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(0);
    // A null cell means nothing has been resolved yet. Two threads may both resolve, but keep lets
    // only the first result into the cell and both then use that one.
    if (linked == null) {
      try {
        linked = Linkage.keep(0,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", voidComponentType(),
                defaultConstructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        // A LinkageError is stored, including one rethrown from the cached bootstrap or body
        // handle, so every later call fails with the same error instead of retrying.
        linked = Linkage.keep(0, null, error);
      }
    }
    // invokeExact needs the call's static types to match the target type exactly. component is
    // declared ParsedComponent and the call returns void, matching voidComponentType.
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      // pass rethrows any throwable from the body unchanged, checked or not. The throw keyword
      // only satisfies the compiler, since pass never returns.
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 1 caches the handle to InvokeDynamicSupport.bootstrap. Every call site uses it except the
   * initializing one, which uses cell 42.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrap", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // failure turns reflective exceptions into the matching LinkageError before caching, so
        // callers only ever see errors.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    // get returns the cached handle or throws the cached LinkageError, which the calling invoker
    // catches and caches in its own cell too.
    return (MethodHandle) linked.get();
  }

  /**
   * The parameter list matches the five values each invoker passes through Linkage.site: lookup,
   * method name, call-site type, body handle and an int.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class, MethodHandle.class,
        int.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  /**
   * Serves two uses: the type of the default-constructor call site, and the parameter list given
   * to findSpecial for the copy body. There the added receiver turns (ParsedComponent)void into
   * (ParsedComponent, ParsedComponent)void.
   */
  private static MethodType voidComponentType() {
    Class<?>[] parameters = {ParsedComponent.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Cell 2 holds a findSpecial handle to the private no-arg body. With ParsedComponent as caller,
   * findSpecial binds that exact method without virtual dispatch and puts the receiver first, so
   * ()void from voidType becomes (ParsedComponent)void, the type site checks against.
   */
  private static MethodHandle defaultConstructorHandle() {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__", voidType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(2, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType voidType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Same pattern as invokeConstructor, using cells 3 and 4. The two ParsedComponent arguments are
   * the new object and the source.
   */
  private static void invokeCopyConstructor(ParsedComponent component, ParsedComponent other) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", voidComponentComponentType(),
                copyConstructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(component, other);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType voidComponentComponentType() {
    Class<?>[] parameters = {ParsedComponent.class, ParsedComponent.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * The body shares its private name with the other constructor bodies and is told apart by its
   * parameter list, here a single ParsedComponent.
   */
  private static MethodHandle copyConstructorHandle() {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__",
                    voidComponentType(), ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(4, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Uses cells 5 and 6. The site type (ParsedComponent, ParsedIntentInfo)void equals the body
   * handle's type once findSpecial puts the receiver in front of (ParsedIntentInfo)void.
   */
  private static void invokeAddIntent(ParsedComponent component, ParsedIntentInfo intent) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "addIntent", voidComponentIntentType(),
                addIntentHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(component, intent);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType voidComponentIntentType() {
    Class<?>[] parameters = {ParsedComponent.class, ParsedIntentInfo.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle addIntentHandle() {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$addIntent", voidIntentType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(6, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType voidIntentType() {
    Class<?>[] parameters = {ParsedIntentInfo.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Returns a raw List because listComponentType uses List.class. The cast to List at invokeExact
   * must match that return type exactly.
   */
  private static List invokeGetIntents(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getIntents", listComponentType(),
                getIntentsHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (List) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType listComponentType() {
    Class<?>[] parameters = {ParsedComponent.class};
    return MethodType.methodType(List.class, parameters);
  }

  private static MethodHandle getIntentsHandle() {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getIntents", listType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(8, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType listType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(List.class, parameters);
  }

  /**
   * Returns what the body returns, which is the same component, so setName can be chained.
   */
  private static ParsedComponent invokeSetName(ParsedComponent component, String name) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "setName", componentComponentStringType(),
                setNameHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      return (ParsedComponent) ((CallSite) linked.get()).getTarget().invokeExact(component, name);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType componentComponentStringType() {
    Class<?>[] parameters = {ParsedComponent.class, String.class};
    return MethodType.methodType(ParsedComponent.class, parameters);
  }

  private static MethodHandle setNameHandle() {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$setName", componentStringType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(10, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType componentStringType() {
    Class<?>[] parameters = {String.class};
    return MethodType.methodType(ParsedComponent.class, parameters);
  }

  /**
   * Uses cells 11 and 12. The body both interns the package name and clears the cached
   * ComponentName.
   */
  private static void invokeSetPackageName(ParsedComponent component, String packageName) {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(11,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "setPackageName", voidComponentStringType(),
                setPackageNameHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(11, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(component, packageName);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType voidComponentStringType() {
    Class<?>[] parameters = {ParsedComponent.class, String.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle setPackageNameHandle() {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(12,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$setPackageName", voidStringType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(12, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(12, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType voidStringType() {
    Class<?>[] parameters = {String.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Uses cells 13 and 14. Every call still runs the body, which builds the ComponentName only when
   * its cache is empty.
   */
  private static ComponentName invokeGetComponentName(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(13,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getComponentName",
                componentNameComponentType(), getComponentNameHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(13, null, error);
      }
    }
    try {
      return (ComponentName) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType componentNameComponentType() {
    Class<?>[] parameters = {ParsedComponent.class};
    return MethodType.methodType(ComponentName.class, parameters);
  }

  private static MethodHandle getComponentNameHandle() {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(14,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getComponentName",
                    componentNameType(), ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(14, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType componentNameType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(ComponentName.class, parameters);
  }

  /**
   * Uses cells 15 and 16.
   */
  private static int invokeDescribeContents(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(15);
    if (linked == null) {
      try {
        linked = Linkage.keep(15,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "describeContents", intComponentType(),
                describeContentsHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(15, null, error);
      }
    }
    try {
      // The (int) cast makes the invokeExact return type int, matching intComponentType. Casting
      // to Integer would throw WrongMethodTypeException.
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType intComponentType() {
    Class<?>[] parameters = {ParsedComponent.class};
    return MethodType.methodType(int.class, parameters);
  }

  private static MethodHandle describeContentsHandle() {
    Linkage linked = Linkage.cells.get(16);
    if (linked == null) {
      try {
        linked = Linkage.keep(16,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$describeContents", intType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(16, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(16, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType intType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(int.class, parameters);
  }

  /**
   * Uses cells 17 and 18. The Parcel and the int flags reach the body in the order of the site
   * type (ParsedComponent, Parcel, int)void.
   */
  private static void invokeWriteToParcel(ParsedComponent component, Parcel dest, int flags) {
    Linkage linked = Linkage.cells.get(17);
    if (linked == null) {
      try {
        linked = Linkage.keep(17,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "writeToParcel", voidComponentParcelIntType(),
                writeToParcelHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(17, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(component, dest, flags);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType voidComponentParcelIntType() {
    Class<?>[] parameters = {ParsedComponent.class, Parcel.class, int.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle writeToParcelHandle() {
    Linkage linked = Linkage.cells.get(18);
    if (linked == null) {
      try {
        linked = Linkage.keep(18,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$writeToParcel",
                    voidParcelIntType(), ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(18, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(18, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType voidParcelIntType() {
    Class<?>[] parameters = {Parcel.class, int.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Uses cells 19 and 20, reached only from the protected Parcel constructor after $$robo$init.
   */
  private static void invokeParcelConstructor(ParsedComponent component, Parcel in) {
    Linkage linked = Linkage.cells.get(19);
    if (linked == null) {
      try {
        linked = Linkage.keep(19,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "__constructor__", voidComponentParcelType(),
                parcelConstructorHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(19, null, error);
      }
    }
    try {
      ((CallSite) linked.get()).getTarget().invokeExact(component, in);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType voidComponentParcelType() {
    Class<?>[] parameters = {ParsedComponent.class, Parcel.class};
    return MethodType.methodType(void.class, parameters);
  }

  private static MethodHandle parcelConstructorHandle() {
    Linkage linked = Linkage.cells.get(20);
    if (linked == null) {
      try {
        linked = Linkage.keep(20,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$__constructor__",
                    voidParcelType(), ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(20, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(20, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType voidParcelType() {
    Class<?>[] parameters = {Parcel.class};
    return MethodType.methodType(void.class, parameters);
  }

  /**
   * Uses cells 21 and 22. stringComponentType is also used by invokeGetPackageName, since both
   * sites take a component and return a String.
   */
  private static String invokeGetName(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(21);
    if (linked == null) {
      try {
        linked = Linkage.keep(21,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getName", stringComponentType(),
                getNameHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType stringComponentType() {
    Class<?>[] parameters = {ParsedComponent.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static MethodHandle getNameHandle() {
    Linkage linked = Linkage.cells.get(22);
    if (linked == null) {
      try {
        linked = Linkage.keep(22,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getName", stringType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(22, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(22, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType stringType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * getIcon, getLabelRes, getLogo, getBanner, getDescriptionRes and getFlags all reuse
   * intComponentType for the site and intType for the body lookup. They differ only in their cell
   * pair and method name.
   */
  private static int invokeGetIcon(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(23);
    if (linked == null) {
      try {
        linked = Linkage.keep(23,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getIcon", intComponentType(),
                getIconHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(23, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle getIconHandle() {
    Linkage linked = Linkage.cells.get(24);
    if (linked == null) {
      try {
        linked = Linkage.keep(24,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getIcon", intType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(24, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(24, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static int invokeGetLabelRes(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(25);
    if (linked == null) {
      try {
        linked = Linkage.keep(25,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getLabelRes", intComponentType(),
                getLabelResHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(25, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle getLabelResHandle() {
    Linkage linked = Linkage.cells.get(26);
    if (linked == null) {
      try {
        linked = Linkage.keep(26,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getLabelRes", intType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(26, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(26, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Uses cells 27 and 28. The CharSequence cast must match charSequenceComponentType exactly for
   * invokeExact.
   */
  private static CharSequence invokeGetNonLocalizedLabel(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(27);
    if (linked == null) {
      try {
        linked = Linkage.keep(27,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getNonLocalizedLabel",
                charSequenceComponentType(), getNonLocalizedLabelHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(27, null, error);
      }
    }
    try {
      return (CharSequence) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType charSequenceComponentType() {
    Class<?>[] parameters = {ParsedComponent.class};
    return MethodType.methodType(CharSequence.class, parameters);
  }

  private static MethodHandle getNonLocalizedLabelHandle() {
    Linkage linked = Linkage.cells.get(28);
    if (linked == null) {
      try {
        linked = Linkage.keep(28,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getNonLocalizedLabel",
                    charSequenceType(), ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(28, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(28, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType charSequenceType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(CharSequence.class, parameters);
  }

  private static int invokeGetLogo(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(29);
    if (linked == null) {
      try {
        linked = Linkage.keep(29,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getLogo", intComponentType(),
                getLogoHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(29, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle getLogoHandle() {
    Linkage linked = Linkage.cells.get(30);
    if (linked == null) {
      try {
        linked = Linkage.keep(30,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getLogo", intType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(30, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(30, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static int invokeGetBanner(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(31);
    if (linked == null) {
      try {
        linked = Linkage.keep(31,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getBanner", intComponentType(),
                getBannerHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(31, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle getBannerHandle() {
    Linkage linked = Linkage.cells.get(32);
    if (linked == null) {
      try {
        linked = Linkage.keep(32,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getBanner", intType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(32, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(32, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static int invokeGetDescriptionRes(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(33);
    if (linked == null) {
      try {
        linked = Linkage.keep(33,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getDescriptionRes", intComponentType(),
                getDescriptionResHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(33, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle getDescriptionResHandle() {
    Linkage linked = Linkage.cells.get(34);
    if (linked == null) {
      try {
        linked = Linkage.keep(34,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getDescriptionRes", intType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(34, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(34, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static int invokeGetFlags(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(35);
    if (linked == null) {
      try {
        linked = Linkage.keep(35,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getFlags", intComponentType(),
                getFlagsHandle(), 0), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(35, null, error);
      }
    }
    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle getFlagsHandle() {
    Linkage linked = Linkage.cells.get(36);
    if (linked == null) {
      try {
        linked = Linkage.keep(36,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getFlags", intType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(36, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(36, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static String invokeGetPackageName(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(37);
    if (linked == null) {
      try {
        linked = Linkage.keep(37,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getPackageName", stringComponentType(),
                getPackageNameHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(37, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle getPackageNameHandle() {
    Linkage linked = Linkage.cells.get(38);
    if (linked == null) {
      try {
        linked = Linkage.keep(38,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getPackageName", stringType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(38, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(38, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Uses cells 39 and 40. Cells 41 and 42 belong to the initializing site.
   */
  private static Bundle invokeGetMetaData(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(39);
    if (linked == null) {
      try {
        linked = Linkage.keep(39,
            Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "getMetaData", bundleComponentType(),
                getMetaDataHandle(), 0),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(39, null, error);
      }
    }
    try {
      return (Bundle) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodType bundleComponentType() {
    Class<?>[] parameters = {ParsedComponent.class};
    return MethodType.methodType(Bundle.class, parameters);
  }

  private static MethodHandle getMetaDataHandle() {
    Linkage linked = Linkage.cells.get(40);
    if (linked == null) {
      try {
        linked = Linkage.keep(40,
            MethodHandles.lookup()
                .findSpecial(ParsedComponent.class,
                    "$$robo$$android_content_pm_parsing_component_ParsedComponent$getMetaData", bundleType(),
                    ParsedComponent.class), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(40, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(40, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bundleType() {
    Class<?>[] parameters = {};
    return MethodType.methodType(Bundle.class, parameters);
  }

  /**
   * Unlike the other sites, this one passes no body handle. Its bootstrap from cell 42 takes only
   * the lookup, the name "initializing" and the type (ParsedComponent)Object, and the result
   * becomes __robo_data__.
   */
  private static Object invokeInitializing(ParsedComponent component) {
    Linkage linked = Linkage.cells.get(41);
    if (linked == null) {
      try {
        linked = Linkage.keep(41,
            Linkage.site(bootstrapInitHandle(), MethodHandles.lookup(), "initializing", objectComponentType()),
            null);
      } catch (LinkageError error) {
        linked = Linkage.keep(41, null, error);
      }
    }
    try {
      return (Object) ((CallSite) linked.get()).getTarget().invokeExact(component);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Handle to InvokeDynamicSupport.bootstrapInit, cached in cell 42 with the same error mapping as
   * cell 1.
   */
  private static MethodHandle bootstrapInitHandle() {
    Linkage linked = Linkage.cells.get(42);
    if (linked == null) {
      try {
        linked = Linkage.keep(42,
            MethodHandles.lookup().findStatic(InvokeDynamicSupport.class, "bootstrapInit", bootstrapInitType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(42, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(42, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Three parameters, matching the three values invokeInitializing passes to Linkage.site.
   */
  private static MethodType bootstrapInitType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(CallSite.class, parameters);
  }

  private static MethodType objectComponentType() {
    Class<?>[] parameters = {ParsedComponent.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /** Caches each resolved call site or method handle, or the error from resolving it, in its own cell. */
  private static final class Linkage {
    /**
     * 43 cells, indexes 0 to 42, each used by exactly one invoker or handle method above. A cell
     * never changes after its first non-null value.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(43);
    /**
     * The resolved CallSite or MethodHandle, or null when resolution failed and error is set.
     */
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet only writes into an empty cell, and the re-read returns whatever won. A thread
     * that lost a race therefore uses the winner's Linkage, and its own result is dropped.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the stored error on every call, so a failed resolution stays failed for as long as
     * the cell is kept.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * arguments are, in order, the lookup, the name, the call-site type and any extra values.
     * arguments[2] is the type the target must have.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // invokeWithArguments spreads the array over the bootstrap's parameters. For getName, that
        // is the five entries lookup, "getName", (ParsedComponent)String, the body handle and 0.
        Object made = bootstrap.invokeWithArguments(arguments);
        // ClassCastException and WrongMethodTypeException are not Errors, so the catch below wraps
        // them in BootstrapMethodError, a LinkageError the invokers cache.
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Checks the target type against the requested one, so a mismatch fails once here rather
        // than on each invokeExact.
        if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      } catch (Error error) {
        // Errors pass through as they are. Only LinkageErrors are caught by the invokers, so any
        // other Error is not cached and resolution is tried again on the next call.
        throw error;
      } catch (Throwable thrown) {
        // Any other throwable from the bootstrap becomes the cause of a BootstrapMethodError.
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned itself.
     * Otherwise NoSuchMethodException("m"), for example, becomes NoSuchMethodError("m") with that
     * exception as its cause, and unlisted subtypes fall back to IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      // The three checks below test unrelated exception types, so at most one of them replaces
      // this default.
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
      // The cause is the original exception's own cause when it has one, or else the exception
      // itself, so the real failure's stack is kept.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /** Rethrows any throwable unchanged without declaring it. */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at run time, so any throwable leaves here unwrapped.
      // Callers write throw pass(...) only so the compiler sees the branch end.
      throw (T) thrown;
    }
  }
}
