package ai.misarix.sdk.interfaces

import ai.misarix.sdk.extensions.SerializerPrewarmer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Task responsible for pre-warming the Json serializers.
 */
internal object WarmupSerializersTask {

    /**
     * Executes the task to pre-warm serializers.
     * This is used to warm up the Json serializers before their first use.
     * This runs on the default dispatcher.
     */
    suspend fun execute() {
        // Runs on Dispatchers.Default, so descriptor building stays off the caller's thread.
        withContext(Dispatchers.Default) {
            SerializerPrewarmer.prewarm()
        }
    }
}
