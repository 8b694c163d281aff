// Stand-in for the host's ResolverListAdapter: only handed on to ChooserActivity; no project file calls it.
package com.android.internal.app;

public class ResolverListAdapter {
}
