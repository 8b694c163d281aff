// Stand-in for the host's PropertyInvalidatedCache: the constructors this project reaches and the recompute it overrides.
package android.app;

public abstract class PropertyInvalidatedCache<Query, Result> {
    public PropertyInvalidatedCache() {
    }

    /**
     * Keeps neither size nor property, unlike Android, whose cache uses both.
     */
    public PropertyInvalidatedCache(int maxEntries, String propertyName) {
    }

    /** Works out the result for a query afresh. */
    protected abstract Result recompute(Query query);

    protected void $$robo$init() {}
}
