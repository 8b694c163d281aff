// Stand-in for the host's EditorInfo: only the members this project uses.
package android.view.inputmethod;

public class EditorInfo {
    /** The text around the cursor with the selection's head and end, as given. */
    public static final class InitialSurroundingText {
        public final CharSequence text;
        public final int selectionHead;
        public final int selectionEnd;

        InitialSurroundingText(CharSequence text, int selectionHead, int selectionEnd) {
            this.text = text;
            this.selectionHead = selectionHead;
            this.selectionEnd = selectionEnd;
        }
    }
}
