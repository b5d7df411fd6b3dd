package ai.misarix.sdk.network.model;

import java.util.Map;

/**
 * Implementations supply path, token, query parameters and body; the raw Map leaves key types
 * unchecked.
 */
public interface ApiRequest {

    /**
     * @return The request's path.
     */
    String getPath();

    /**
     * @return The request access token.
     */
    String getAccessToken();

    /**
     * @return The query parameters of the request.
     */
    Map getQueryParams();

    /**
     * @return The body that will be used in the request call.
     */
    Object getBody();
}
