package ai.misarix.sdk.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * TEST-ONLY, not part of the library. Robolectric plugin (listed in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin) that puts a fresh, empty
 * {@link AndroidKeyStoreStandIn} in place at the start of every test, inside the sandbox and before the
 * Application is created, so SDK code run from Application.onCreate already finds "AndroidKeyStore".
 */
public final class AndroidKeyStoreStandInPlugin implements TestEnvironmentLifecyclePlugin {
  @Override
  public void onSetupApplicationState() {
    AndroidKeyStoreStandIn.install();
  }
}
