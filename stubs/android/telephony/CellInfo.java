// Stand-in for the host's CellInfo: only passed along by this project.
package android.telephony;

public class CellInfo {
}
