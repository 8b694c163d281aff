// Stand-in for the host's PropertyInvalidatedCache: the constructors this project reaches and the recompute it overrides.
package android.app;

public abstract class PropertyInvalidatedCache<Query, Result> {
    final int mMaxEntries;
    final String mPropertyName;

    public PropertyInvalidatedCache() {
        this(0, null);
    }

    public PropertyInvalidatedCache(int maxEntries, String propertyName) {
        mMaxEntries = maxEntries;
        mPropertyName = propertyName;
    }

    /** Works out the result for a query afresh. */
    protected abstract Result recompute(Query query);

    protected void $$robo$init() {}
}
