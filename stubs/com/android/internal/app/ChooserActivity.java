// Stand-in for the host's ChooserActivity: it would rebuild its lists on screen, so it keeps the adapters it is asked to refresh.
package com.android.internal.app;

import java.util.ArrayList;
import java.util.List;

public class ChooserActivity {
    final List<ResolverListAdapter> packagesChangedFor = new ArrayList<>();

    void handlePackagesChanged(ResolverListAdapter listAdapter) {
        packagesChangedFor.add(listAdapter);
    }
}
