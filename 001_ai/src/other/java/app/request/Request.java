/*
 * Exposes a request's path, its query parameters with several values per key, and its access
 * token.
 */
package app.request;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface Request {
    @NotNull
    String getPath();

    @NotNull
    Map<String, List<String>> getQueryParams();

    @NotNull
    String getAccessToken();
}
