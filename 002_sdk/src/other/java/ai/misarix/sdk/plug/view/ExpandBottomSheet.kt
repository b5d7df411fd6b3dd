/*
 * Makes a bottom sheet dialog open full-screen, fully expanded and fixed in place, with its
 * corners clipped to a rounded outline of the given radius.
 */
package ai.misarix.sdk.plug.view

import android.app.Dialog
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ExpandBottomSheet(
    private val dialog: Dialog,
    private val cornerRadius: Int,
    private val skipCollapsed: Boolean
) {
    fun expand() {
        // The cast throws ClassCastException for any dialog that is not a BottomSheetDialog; if
        // the sheet container is not found, the method returns and changes nothing.
        val bottomSheet =
            (dialog as BottomSheetDialog).findViewById<ViewGroup>(R.id.design_bottom_sheet) ?: return

        bottomSheet.updateLayoutParams<ViewGroup.LayoutParams> {
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        bottomSheet.clipToOutline = true
        bottomSheet.outlineProvider = RoundedOutlineProvider(cornerRadius)

        dialog.behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = this@ExpandBottomSheet.skipCollapsed
            peekHeight = ViewGroup.LayoutParams.MATCH_PARENT
            isDraggable = false
        }
    }

}
