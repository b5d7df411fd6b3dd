package ai.misarix.sdk.interfaces

import ai.misarix.sdk.network.HttpClientFactory
import ai.misarix.sdk.network.usecase.TrackEventUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Manages use cases with their own execution scope for background operations.
 */
internal class ScopedUseCases(networkClient: HttpClientFactory) {
    /**
     * Dedicated scope for use case execution.
     */
    val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Default)

    /**
     * Use case for tracking events.
     */
    val useCase: Lazy<TrackEventUseCase> =
        lazy {
            // Built when useCase.value is first read. The default lazy is synchronized, so
            // concurrent readers share one instance.
            createUseCase(networkClient)
        }

    private fun createUseCase(client: HttpClientFactory): TrackEventUseCase = TrackEventUseCase(client = client)
}
