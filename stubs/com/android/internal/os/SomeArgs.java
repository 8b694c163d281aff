// Stand-in for the host's SomeArgs: a holder for several arguments of one message.
package com.android.internal.os;

public final class SomeArgs {
    public Object arg1;
    public Object arg2;
    public Object arg3;
    public Object arg4;
    public int argi1;

    public static SomeArgs obtain() {
        return new SomeArgs();
    }
}
