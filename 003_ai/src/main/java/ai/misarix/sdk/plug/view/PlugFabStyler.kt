package ai.misarix.sdk.plug.view

import ai.misarix.sdk.core.R
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet

internal object PlugFabStyler {
    internal fun applyStyle(
        button: PlugFloatingActionButton,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) {
        val context = button.context
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.PlugFloatingActionButton, defStyleAttr, 0)

        // Both calls return 0 when the android:src attribute is unset, so 0 means no custom
        // icon was given.
        val resourceId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            styledAttributes.getSourceResourceId(R.styleable.PlugFloatingActionButton_android_src, 0)
        } else {
            styledAttributes.getResourceId(R.styleable.PlugFloatingActionButton_android_src, 0)
        }

        // Apply the default logo and colors only when no image source attribute is set
        if (resourceId == 0) {
            button.apply {
                setImageResource(R.drawable.ic_plug_misarix_logo)
                backgroundTintList = ColorStateList.valueOf(Color.BLACK)
                imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
        }

        // Recycled only after the last read, since a TypedArray must not be used after recycle.
        styledAttributes.recycle()
    }
}
