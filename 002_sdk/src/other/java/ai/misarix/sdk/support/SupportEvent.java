/*
 * Has no members; implementers share this type only.
 */
package ai.misarix.sdk.support;

public interface SupportEvent {

}
