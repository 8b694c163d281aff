// Stand-in for the host's Face: keeps its name, face id and device id.
package android.hardware.face;

public final class Face {
    public final CharSequence name;
    public final int faceId;
    public final long deviceId;

    public Face(CharSequence name, int faceId, long deviceId) {
        this.name = name;
        this.faceId = faceId;
        this.deviceId = deviceId;
    }
}
