// Stand-in for the host's Looper: a handler's thread; there is no message loop here.
package android.os;

public final class Looper {
}
