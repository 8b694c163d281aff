// Stand-in for the host's IInputMethodClient binder callback interface.
package com.android.internal.view;

import android.os.Binder;
import android.view.inputmethod.EditorInfo;

public interface IInputMethodClient {
    void reportFullscreenMode(boolean fullscreen);

    void onBindMethod(InputBindResult res);

    void onUnbindMethod(int sequence, int unbindReason);

    void setActive(boolean active, boolean fullscreen);

    void scheduleStartInputIfNecessary(boolean fullscreen);

    void reportPreRendered(EditorInfo info);

    void applyImeVisibility(boolean setVisible);

    void updateActivityViewToScreenMatrix(int bindSequence, float[] matrixValues);

    /**
     * Empty here, unlike the AIDL-generated Stub, which dispatches binder transactions to these
     * methods.
     */
    abstract class Stub extends Binder implements IInputMethodClient {
    }
}
