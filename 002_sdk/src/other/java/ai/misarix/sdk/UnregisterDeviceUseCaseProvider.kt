/*
 * Each call builds a new UnregisterDeviceUseCase bound to the network session held in the
 * registry's defaultNetworkSessionLazy.
 */
package ai.misarix.sdk

import ai.misarix.sdk.network.usecase.UnregisterDeviceUseCase

internal object UnregisterDeviceUseCaseProvider : () -> UnregisterDeviceUseCase {
    override fun invoke(): UnregisterDeviceUseCase {
        return UnregisterDeviceUseCase(SdkRegistry.defaultNetworkSessionLazy.value)
    }
}
