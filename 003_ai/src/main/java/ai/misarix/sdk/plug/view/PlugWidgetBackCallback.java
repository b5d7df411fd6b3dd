/*
 * Sends a back press in PlugSheetFragment to its widget's goBack, or does nothing when the
 * fragment has no widget.
 */
package ai.misarix.sdk.plug.view;

import androidx.activity.OnBackPressedCallback;

public final class PlugWidgetBackCallback extends OnBackPressedCallback {

    public final PlugSheetFragment owner;

    public PlugWidgetBackCallback(PlugSheetFragment owner) {
        // Enabled from the start
        super(true);
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
        PlugWidget widget = owner.widget;
        // With no widget the press is still consumed, because the callback stays enabled.
        if (widget != null) {
            widget.goBack();
        }
    }
}
