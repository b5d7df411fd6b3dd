package ai.misarix.sdk.security;

/**
 * Declares no methods, so implementing it imposes no obligations.
 */
public interface SecurityCallback {
}
