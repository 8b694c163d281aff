// Stand-in for the host's SQLException.
package android.database;

public class SQLException extends RuntimeException {
    public SQLException(String message) {
        super(message);
    }
}
