/*
 * Reads the shared Json serializers module and the descriptors for Configuration, every
 * UserContext variant and RevUserApiModel one after another inside a single try, discarding each
 * value; the first failing lookup skips the rest.
 */
package ai.misarix.sdk.extensions

import ai.misarix.sdk.model.Configuration
import ai.misarix.sdk.model.UserContext
import ai.misarix.sdk.model.revuser.RevUserApiModel

/**
 * Forces each serializer descriptor to be looked up; a lookup failure is printed, not rethrown.
 */
class SerializerPrewarmer {
    @Suppress("UseCheckOrError")
    operator fun invoke() = try {
        // Only Exception subclasses are caught, so an Error thrown by any of these lookups reaches
        // the caller.
        SdkGlobals.json.serializersModule
        Configuration.serializer().descriptor
        SdkGlobals.json.serializersModule
        UserContext.serializer().descriptor
        SdkGlobals.json.serializersModule
        UserContext.None.serializer().descriptor
        SdkGlobals.json.serializersModule
        UserContext.Anonymous.serializer().descriptor
        SdkGlobals.json.serializersModule
        UserContext.Identified.serializer().descriptor
        SdkGlobals.json.serializersModule
        UserContext.Verified.serializer().descriptor
        SdkGlobals.json.serializersModule
        RevUserApiModel.serializer().descriptor
    } catch (t: Exception) {
        // The function body is this try expression, so invoke yields the last descriptor on
        // success and Unit after a caught exception.
        t.printStackTrace()
    }
}
