// Stand-in for the host's InputBindResult: only passed along by this project.
package com.android.internal.view;

/**
 * Empty, unlike Android's Parcelable InputBindResult.
 */
public final class InputBindResult {
}
