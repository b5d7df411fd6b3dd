/*
 * Declares no members; it exists only as a type.
 */
package ai.misarix.sdk.network;

public interface NetworkSession {

}
