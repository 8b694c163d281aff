// Stand-in for the host's PowerManager: keeps what it was made from.
package android.os;

import android.content.Context;

public final class PowerManager {
    public final Context context;
    public final IPowerManager service;
    public final IThermalService thermalService;
    public final Handler handler;

    public PowerManager(Context context, IPowerManager service, IThermalService thermalService, Handler handler) {
        this.context = context;
        this.service = service;
        this.thermalService = thermalService;
        this.handler = handler;
    }
}
