/*
 * Adds a payload object to the request contract.
 */
package ai.misarix.sdk.network.model;

public interface ApiRequest extends NetworkRequest {

    Object getBody();

}
