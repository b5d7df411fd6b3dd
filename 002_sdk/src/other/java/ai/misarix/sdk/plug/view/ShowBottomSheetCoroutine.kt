/*
 * Runs ExpandBottomSheet on the main dispatcher, so callers on any coroutine thread can expand the
 * dialog; the call suspends until the expansion has finished.
 */
package ai.misarix.sdk.plug.view

import android.app.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ShowBottomSheetCoroutine(
    private val dialog: Dialog,
    private val cornerRadius: Int,
    private val skipCollapsed: Boolean,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            ExpandBottomSheet(
                dialog = dialog,
                cornerRadius = cornerRadius,
                skipCollapsed = skipCollapsed
            ).expand()
        }
    }
}
