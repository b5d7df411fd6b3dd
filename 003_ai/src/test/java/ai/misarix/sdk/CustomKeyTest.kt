/*
 * Checks that setCustomKey switches SdkRegistry.environment: "qa" and "development" select API and
 * widget hosts carrying a qa or dev label, while the widget page path stays the same each time.
 */
package ai.misarix.sdk

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomKeyTest {
    @Test
    fun customKeyPicksApiHostAndWidgetUrl() {
        MisaRix.setCustomKey("qa")
        assertEquals("api.qa.sdkvendor.example", SdkRegistry.environment.apiHost)
        assertEquals("https://widget.qa.sdkvendor.example/static/mobile/v3/android.html", SdkRegistry.environment.url)

        MisaRix.setCustomKey("development")
        assertEquals("api.dev.sdkvendor.example", SdkRegistry.environment.apiHost)
        assertEquals("https://widget.dev.sdkvendor.example/static/mobile/v3/android.html", SdkRegistry.environment.url)

        // "staging" selects the hosts with no label at all.
        MisaRix.setCustomKey("staging")
        assertEquals("api.sdkvendor.example", SdkRegistry.environment.apiHost)
        assertEquals("https://widget.sdkvendor.example/static/mobile/v3/android.html", SdkRegistry.environment.url)
    }
}
