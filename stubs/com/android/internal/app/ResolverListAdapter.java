// Stand-in for the host's ResolverListAdapter: it would redraw its list, so it counts the data changes it is told of.
package com.android.internal.app;

public class ResolverListAdapter {
    int dataSetChanges;

    public void notifyDataSetChanged() {
        dataSetChanges++;
    }
}
