package ai.misarix.sdk.preferences;

/**
 * Declares no methods, so implementing it imposes no obligations.
 */
public interface PreferenceStore {
}
