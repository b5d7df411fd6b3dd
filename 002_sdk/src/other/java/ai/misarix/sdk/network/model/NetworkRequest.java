/*
 * Describes a request by path, query parameters and access token.
 */
package ai.misarix.sdk.network.model;

import java.util.Map;

public interface NetworkRequest {

    String getPath();

    Map<String, String> getQueryParams();

    String getAccessToken();

}
