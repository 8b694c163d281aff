/*
 * Checks two ChooserActivity callbacks: ChooserActivity$2 reports package changes to the activity
 * for the adapter it was made with, and ChooserActivity$3 rebuilds the alphabetical list in
 * doInBackground and tells the adapter its data changed only in onPostExecute.
 */
package com.android.internal.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class ChooserCallbacksTest {
    final ChooserActivity activity = new ChooserActivity();

    @Test
    void packagesChangedAreHandledForTheMonitorsAdapter() {
        ResolverListAdapter adapter = new ResolverListAdapter();
        new ChooserActivity$2(activity, adapter).onSomePackagesChanged();
        assertEquals(List.of(adapter), activity.packagesChangedFor);
    }

    @Test
    void alphabeticalListIsUpdatedInTheBackgroundThenTheAdapterIsNotified() {
        ChooserListAdapter adapter = new ChooserListAdapter();
        ChooserActivity$3 task = new ChooserActivity$3(activity, adapter);
        assertNull(task.doInBackground());
        // After the background step the list was updated once but no data-set change has been sent
        // yet.
        assertEquals(List.of(1, 0), List.of(adapter.alphabeticalListUpdates, adapter.dataSetChanges));
        task.onPostExecute(null);
        assertEquals(1, adapter.dataSetChanges);
    }
}
