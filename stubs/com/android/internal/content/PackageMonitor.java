// Stand-in for the host's PackageMonitor: only the callback this project overrides.
package com.android.internal.content;

public abstract class PackageMonitor {
    public void onSomePackagesChanged() {
    }

    protected void $$robo$init() {}
}
