/*
 * Forwards back presses to the activity's plug widget; with no widget the press is swallowed.
 */
package ai.misarix.sdk.plug.activity;

import ai.misarix.sdk.plug.view.PlugWidget;

import androidx.activity.OnBackPressedCallback;

public final class PlugBackPressedCallback extends OnBackPressedCallback {

    public final PlugActivity activity;

    public PlugBackPressedCallback(PlugActivity activity) {
        // Enabled from creation, so it intercepts back presses immediately.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        PlugWidget plugWidget = activity.plugWidget;
        if (plugWidget != null) {
            plugWidget.onBackPressed();
        }
    }

}
