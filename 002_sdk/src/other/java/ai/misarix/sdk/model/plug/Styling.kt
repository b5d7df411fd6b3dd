/*
 * Holds styling data decoded with kotlinx.serialization; a missing "home" key becomes an empty
 * JsonObject, while "launcher" and "themes" must be present.
 */
package ai.misarix.sdk.model.plug

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Styling(
    @SerialName("home")
    val home: JsonObject = JsonObject(emptyMap()),
    @SerialName("launcher")
    val launcher: Launcher,
    @SerialName("themes")
    val themes: List<Theme>
)
