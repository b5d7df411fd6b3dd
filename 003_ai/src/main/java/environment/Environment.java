/*
 * Supplies fixed connection settings for three deployment tiers: each nested final subclass
 * answers the four abstract getters with its own API host, plugin page URL, auth token URL and
 * name. Callers hold an Environment reference and read the settings polymorphically, so switching
 * tier means swapping the object, not the call sites. Each subclass also exposes a shared static
 * instance, and the returned values are constant strings, so the getters may be called in any
 * order.
 */
package environment;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class representing different environment configurations.
 * Each environment (Dev, QA, Prod) defines specific URLs and hosts.
 */
public abstract class Environment {

    /**
     * Returns the API host for the given environment.
     *
     * @return The API host.
     */
    @NotNull
    public abstract String getApiHost();

    /**
     * Returns the plugin URL for the given environment.
     *
     * @return The plugin URL.
     */
    @NotNull
    public abstract String getPluginUrl();

    /**
     * Returns the authentication token URL for the given environment.
     *
     * @return The authentication token URL.
     */
    @NotNull
    public abstract String getAuthTokenUrl();

    /**
     * Returns the name of the environment.
     *
     * @return The name of the environment.
     */
    @NotNull
    public abstract String getName();

    /**
     * Prod environment configurations.
     */
    public static final class Production extends Environment {
        /**
         * Built during class initialization; the string fields below are compile-time constants,
         * so they already hold their values when this constructor runs, even though they are
         * declared later.
         */
        @NotNull
        public static final Production instance = new Production();
        @NotNull
        public static final String name = "PROD";
        /**
         * A bare host name with no scheme or path, unlike the two URL fields, so callers building
         * a full address supply those parts themselves.
         */
        @NotNull
        public static final String apiHost = "api.vendor.example";
        @NotNull
        public static final String pluginUrl = "https://plug-platform.vendor.example/static/mobile/v2/android.html";
        /**
         * The trailing slash lets a relative path be appended directly.
         */
        @NotNull
        public static final String authTokenUrl = "https://self.auth-token.vendor.example/";

        /**
         * The constructor is public, so objects besides instance can be created; every one returns
         * the same static values.
         */
        public Production() {
        }

        @Override
        @NotNull
        public String getName() {
            return name;
        }

        @Override
        @NotNull
        public String getApiHost() {
            return apiHost;
        }

        @Override
        @NotNull
        public String getPluginUrl() {
            return pluginUrl;
        }

        @Override
        @NotNull
        public String getAuthTokenUrl() {
            return authTokenUrl;
        }
    }

    /**
     * QA environment configurations.
     */
    public static final class Qa extends Environment {
        /**
         * Same pattern as Production: a preloaded shared instance whose getters return the QA
         * constants below.
         */
        @NotNull
        public static final Qa instance = new Qa();

        @NotNull
        public static final String name = "QA";
        @NotNull
        public static final String pluginUrl = "https://plug-platform.qa.vendor-eng.example/static/mobile/v2/android.html";
        /**
         * QA and Dev hosts use a separate domain from Production, with the tier name as a
         * subdomain label.
         */
        @NotNull
        public static final String apiHost = "api.qa.vendor-eng.example";
        @NotNull
        public static final String authTokenUrl = "https://self.auth-token.qa.vendor-eng.example/";

        public Qa() {
        }

        @Override
        @NotNull
        public String getName() {
            return name;
        }

        @Override
        @NotNull
        public String getPluginUrl() {
            return pluginUrl;
        }

        @Override
        @NotNull
        public String getApiHost() {
            return apiHost;
        }

        @Override
        @NotNull
        public String getAuthTokenUrl() {
            return authTokenUrl;
        }
    }

    /**
     * Dev environment configurations.
     */
    public static final class Dev extends Environment {
        /**
         * Fields are declared in a different order than in Production, which has no effect on the
         * values because every field is a constant.
         */
        @NotNull
        public static final Dev instance = new Dev();
        @NotNull
        public static final String name = "DEV";
        @NotNull
        public static final String pluginUrl = "https://plug-platform.dev.vendor-eng.example/static/mobile/v2/android.html";
        @NotNull
        public static final String apiHost = "api.dev.vendor-eng.example";
        @NotNull
        public static final String authTokenUrl = "https://self.auth-token.dev.vendor-eng.example/";

        public Dev() {
        }

        @Override
        @NotNull
        public String getName() {
            return name;
        }

        @Override
        @NotNull
        public String getPluginUrl() {
            return pluginUrl;
        }

        @Override
        @NotNull
        public String getApiHost() {
            return apiHost;
        }

        @Override
        @NotNull
        public String getAuthTokenUrl() {
            return authTokenUrl;
        }
    }
}
