package ai.misarix.sdk.plug.view

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.showSupport
import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ui.styleButton

/**
 * This class is a wrapper around the [FloatingActionButton]. It styles the button and
 * opens the support screen when clicked.
 */
class PlugFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FloatingActionButton(
    context,
    attrs,
    defStyleAttr,
) {

    init {
        styleButton(this, attrs, defStyleAttr)
        setOnClickListener {
            MisaRix.showSupport(context)
        }
    }
}
