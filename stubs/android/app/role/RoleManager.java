// Stand-in for the host's RoleManager: keeps the context it was made from.
package android.app.role;

import android.content.Context;

public final class RoleManager {
    public final Context context;

    public RoleManager(Context context) {
        this.context = context;
    }
}
