// Stand-in for the host's ServiceConnection: bound and unbound by this project; no project file calls it.
package android.content;

public interface ServiceConnection {
}
