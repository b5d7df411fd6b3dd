package ai.misarix.sdk.extensions

import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.revuser.RevUserApiModel
import kotlinx.serialization.serializer

/**
 * Handles pre-warming serializers.
 *
 * This class contains the logic for forcing initialization of:
 * - Serializer modules
 * - Model classes used in network requests
 */
internal object SerializerPrewarmer {

    /**
     * Pre-warms serializers by forcing their initialization.
     * Catches any exceptions during initialization.
     */
    fun prewarm() {
        try {
            // Initialize serializers by accessing them through the json instance
            val json = SerializationConfig.json
            // Reading descriptor forces each serializer to be built now; the returned values are
            // discarded.
            json.serializersModule.serializer<Configuration>().descriptor
            json.serializersModule.serializer<UserContext>().descriptor
            // The UserContext subtypes are warmed one by one, as well as their parent type.
            json.serializersModule.serializer<UserContext.None>().descriptor
            json.serializersModule.serializer<UserContext.Anonymous>().descriptor
            json.serializersModule.serializer<UserContext.Identified>().descriptor
            json.serializersModule.serializer<UserContext.Verified>().descriptor
            json.serializersModule.serializer<RevUserApiModel>().descriptor
        } catch (e: Exception) {
            // Any Exception is printed and swallowed, so prewarm never throws it to the caller.
            e.printStackTrace()
        }
    }
}
