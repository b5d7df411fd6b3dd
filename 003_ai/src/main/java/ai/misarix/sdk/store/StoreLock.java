/*
 * An empty class; SdkStorage synchronizes on its shared instance while creating its singleton.
 */
package ai.misarix.sdk.store;

public final class StoreLock {}
