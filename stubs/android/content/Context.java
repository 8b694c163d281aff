// Stand-in for the host's Context: only the members this project uses.
package android.content;

public class Context {
    private final String mOpPackageName;

    public Context(String opPackageName) {
        mOpPackageName = opPackageName;
    }

    public String getOpPackageName() {
        return mOpPackageName;
    }
}
