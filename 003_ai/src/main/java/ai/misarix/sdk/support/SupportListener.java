/*
 * Declares an interface with no members, so implementing it adds no behaviour.
 */
package ai.misarix.sdk.support;

public interface SupportListener {
}
