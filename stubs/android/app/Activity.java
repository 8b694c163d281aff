// Stand-in for the host's Activity: only passed along by this project.
package android.app;

public class Activity {
}
