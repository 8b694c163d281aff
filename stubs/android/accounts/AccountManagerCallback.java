// Stand-in for the host's AccountManagerCallback: handed to tasks and kept; no project file calls it.
package android.accounts;

public interface AccountManagerCallback<V> {
}
