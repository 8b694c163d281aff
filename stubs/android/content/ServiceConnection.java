// Stand-in for the host's ServiceConnection: ScreenshotHelper$1 unbinds it; no project file calls it.
package android.content;

/**
 * Declares no callbacks, unlike Android's, with onServiceConnected and onServiceDisconnected.
 */
public interface ServiceConnection {
}
