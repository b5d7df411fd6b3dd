/*
 * Has no members; code can only implement or reference it.
 */
package ai.misarix.sdk.executors;

public interface SupportExecutor {

}
