/*
 * Declares the name, widget page URL and API host each environment supplies.
 */
package ai.misarix.sdk.environment;

public abstract class Environment {

    public abstract String getName();

    public abstract String getUrl();

    public abstract String getApiHost();
}
