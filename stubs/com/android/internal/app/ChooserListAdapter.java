// Stand-in for the host's ChooserListAdapter: counts the alphabetical-list updates and the data
// changes it is told of, where the host's would redraw its list.
package com.android.internal.app;

public class ChooserListAdapter {
    int alphabeticalListUpdates;
    int dataSetChanges;

    public void updateAlphabeticalList() {
        alphabeticalListUpdates++;
    }

    public void notifyDataSetChanged() {
        dataSetChanges++;
    }
}
