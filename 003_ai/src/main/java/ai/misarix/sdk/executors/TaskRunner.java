package ai.misarix.sdk.executors;

/**
 * Declares no methods, so implementing it imposes no obligations.
 */
public interface TaskRunner {
}
