/*
 * Two suspending token hooks, refresh and sliding, implemented by NetworkClient.
 */
package ai.misarix.sdk.network

internal interface RefreshToken {
    suspend fun refresh()
    suspend fun sliding()
}
