package ai.misarix.sdk.plug.view

import ai.misarix.sdk.MisaRix
import ai.misarix.sdk.showSupport
import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * A FloatingActionButton that opens the support chat when clicked.
 *
 * ```xml
 * <ai.misarix.sdk.plug.view.PlugFloatingActionButton
 *     android:id="@+id/support_fab"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content" />
 * ```
 *
 * To set a custom icon, add android:src:
 * ```xml
 * <ai.misarix.sdk.plug.view.PlugFloatingActionButton
 *     android:id="@+id/support_fab"
 *     android:src="@drawable/ic_my_icon"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content" />
 * ```
 */
@Suppress("UNUSED")
public class PlugFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FloatingActionButton(context, attrs, defStyleAttr) {

    init {
        // Styled first so that a src given in XML is kept; the default logo applies only when no
        // src is set.
        PlugFabStyler.applyStyle(this, attrs, defStyleAttr)
        // Uses the view's own context, so support opens from the hosting activity.
        setOnClickListener { MisaRix.showSupport(this.context) }
    }
}
