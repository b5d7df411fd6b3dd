package ai.misarix.sdk.model

import android.content.Context
import android.content.res.Configuration

/**
 * Theme of the support widget; themeName is what is stored and sent to the widget.
 */
enum class MisaRixTheme(val themeName: String) {
    SYSTEM("system"),
    DEFAULT("default"),
    LIGHT("light"),
    DARK("dark"),
}

/**
 * "system" resolves to LIGHT or DARK from the context's night mode; an unknown name gives null.
 */
internal fun String.toMisaRixTheme(context: Context): MisaRixTheme? {
    if (this == MisaRixTheme.SYSTEM.themeName) {
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (nightMode == Configuration.UI_MODE_NIGHT_YES) MisaRixTheme.DARK else MisaRixTheme.LIGHT
    }
    return MisaRixTheme.entries.firstOrNull { it.themeName == this }
}
