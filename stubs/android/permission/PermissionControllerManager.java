// Stand-in for the host's PermissionControllerManager: keeps what it was made from.
package android.permission;

import android.content.Context;
import android.os.Handler;

public final class PermissionControllerManager {
    public final Context context;
    public final Handler handler;

    public PermissionControllerManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }
}
