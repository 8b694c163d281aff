// Stand-in for the host's AccountManagerCallback: the tasks take it as an argument; no project file calls it.
package android.accounts;

/**
 * Declares no run method, unlike Android's interface.
 */
public interface AccountManagerCallback<V> {
}
