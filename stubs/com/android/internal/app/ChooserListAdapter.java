// Stand-in for the host's ChooserListAdapter: counts the alphabetical-list updates it is asked for.
package com.android.internal.app;

public class ChooserListAdapter extends ResolverListAdapter {
    int alphabeticalListUpdates;

    public void updateAlphabeticalList() {
        alphabeticalListUpdates++;
    }
}
