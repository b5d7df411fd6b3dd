/*
 * Sends a back press in PlugActivity to its widget's goBack, or does nothing when the activity has
 * no widget.
 */
package ai.misarix.sdk.plug.activity;

import ai.misarix.sdk.plug.view.PlugWidget;

import androidx.activity.OnBackPressedCallback;

public final class PlugActivityBackCallback extends OnBackPressedCallback {

    public final PlugActivity activity;

    public PlugActivityBackCallback(PlugActivity activity) {
        // Enabled from the start
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        PlugWidget widget = activity.plugWidget;
        // With no widget the press is still consumed, because the callback stays enabled.
        if (widget != null) {
            widget.goBack();
        }
    }
}
