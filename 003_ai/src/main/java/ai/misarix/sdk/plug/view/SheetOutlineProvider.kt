package ai.misarix.sdk.plug.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Outline of the support bottom sheet: top corners rounded, the bottom corners hidden below the
 * view so they stay square.
 */
internal class SheetOutlineProvider(private val cornerRadiusDp: Float = 10f) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val radius = cornerRadiusDp * view.resources.displayMetrics.density
        outline.setRoundRect(0, 0, view.width, (view.height + radius).toInt(), radius)
    }
}
