// Stand-in for the host's Account: keeps its name and type.
package android.accounts;

public class Account {
    public final String name;
    public final String type;

    /**
     * Takes an empty name, unlike Android, which throws.
     */
    public Account(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String toString() {
        return "Account {name=" + name + ", type=" + type + "}";
    }
}
