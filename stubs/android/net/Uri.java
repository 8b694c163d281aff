// Stand-in for the host's Uri: keeps the string it was parsed from.
package android.net;

public record Uri(String uriString) {
    public static Uri parse(String uriString) {
        return new Uri(uriString);
    }
}
