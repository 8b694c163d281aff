// Stand-in for the host's ComponentName: a package and class name, compared by value.
package android.content;

/**
 * Accepts null names, unlike Android, which throws.
 */
public record ComponentName(String packageName, String className) {
}
