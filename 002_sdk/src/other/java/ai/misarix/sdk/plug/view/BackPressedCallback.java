/*
 * Routes back presses inside the support bottom sheet to its widget; if none is set, the enabled
 * callback still consumes the press.
 */
package ai.misarix.sdk.plug.view;

import androidx.activity.OnBackPressedCallback;

public final class BackPressedCallback extends OnBackPressedCallback {

    public final SupportBottomSheetFragment holder;

    public BackPressedCallback(SupportBottomSheetFragment holder) {
        super(true);
        this.holder = holder;
    }

    @Override
    public void handleOnBackPressed() {
        PlugWidget widget = holder.widget;
        if (widget != null) {
            widget.onBackPressed();
        }
    }

}
