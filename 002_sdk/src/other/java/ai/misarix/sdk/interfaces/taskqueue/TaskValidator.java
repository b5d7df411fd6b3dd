/*
 * Declares nothing, so it marks implementers by type alone.
 */
package ai.misarix.sdk.interfaces.taskqueue;

public interface TaskValidator {

}
