package ui

import ai.misarix.sdk.core.R
import ai.misarix.sdk.plug.view.PlugFloatingActionButton
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet

/**
 * If the user does not have a custom drawable for the button, we style it with
 * the default values:
 * - src: logo
 * - backgroundTint: black
 * - imageTint: white
 *
 * @param button The button to style.
 * @param attrs The attribute set containing the custom attributes.
 * @param defStyle The default style attribute.
 */
internal fun styleButton(button: PlugFloatingActionButton, attrs: AttributeSet?, defStyle: Int) {
    // The style resource argument is 0, so only the XML attributes and the defStyle theme
    // attribute are read.
    button.context
        .obtainStyledAttributes(attrs, R.styleable.PlugFloatingActionButton, defStyle, 0)
        .let {
            // If the user has not set a drawable via XML, we set the default one.
            if (it.getSourceResourceId(0, 0) == 0) {
                // The three defaults are applied together and only when no drawable is set. A
                // custom drawable keeps its own background and image tints.
                button.setImageResource(R.drawable.ic_plug_misarix_logo)
                button.backgroundTintList = ColorStateList.valueOf(Color.BLACK)
                button.imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
            // Recycling returns the TypedArray to the shared pool, so it must not be read after
            // this line.
            it.recycle()
        }
}
