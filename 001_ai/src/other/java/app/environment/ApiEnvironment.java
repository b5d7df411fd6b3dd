/*
 * Supplies three fixed endpoint strings for each deployment stage behind one abstract type, so
 * callers can hold an ApiEnvironment and read hosts without knowing which stage is active. Each
 * nested final subclass returns its own static constants from the getters and exposes a shared
 * INSTANCE. The constructors stay public, so more instances can be created, but they all return
 * the same constants.
 */
package app.environment;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses must return non-null values from all three getters; the nested subclasses meet this
 * by returning string literals.
 */
public abstract class ApiEnvironment {
    public ApiEnvironment() {}

    /**
     * Returns the host for plug operations.
     */
    @NotNull
    public abstract String getPlugHost();

    /**
     * Returns the host for API operations.
     */
    @NotNull
    public abstract String getApiHost();

    /**
     * Returns the URL for authentication token operations.
     */
    @NotNull
    public abstract String getAuthTokenUrl();

    /**
     * Development environment configuration.
     */
    public static final class DevEnvironment extends ApiEnvironment {
        /**
         * INSTANCE is created before the constants below, but those are compile-time constants
         * that get inlined, so the getters return real values even during class initialization.
         */
        @NotNull
        public static final DevEnvironment INSTANCE = new DevEnvironment();

        /**
         * The plug and API hosts are bare host names with no scheme or path, unlike
         * AUTH_TOKEN_URL, which is a full https URL ending in a slash.
         */
        @NotNull
        public static final String PLUG_HOST = "plug.dev.platform-test.example";
        @NotNull
        public static final String API_HOST = "api.dev.platform-test.example";
        @NotNull
        public static final String AUTH_TOKEN_URL = "https://self.auth-token.dev.platform-test.example/";

        public DevEnvironment() {}

        @NotNull
        @Override
        public String getPlugHost() {
            return PLUG_HOST;
        }

        @NotNull
        @Override
        public String getApiHost() {
            return API_HOST;
        }

        @NotNull
        @Override
        public String getAuthTokenUrl() {
            return AUTH_TOKEN_URL;
        }
    }

    /**
     * QA environment configuration.
     */
    public static final class QaEnvironment extends ApiEnvironment {
        @NotNull
        public static final QaEnvironment INSTANCE = new QaEnvironment();

        @NotNull
        public static final String PLUG_HOST = "plug.qa.platform-test.example";
        @NotNull
        public static final String API_HOST = "api.qa.platform-test.example";
        @NotNull
        public static final String AUTH_TOKEN_URL = "https://self.auth-token.qa.platform-test.example/";

        public QaEnvironment() {}

        @NotNull
        @Override
        public String getPlugHost() {
            return PLUG_HOST;
        }

        @NotNull
        @Override
        public String getApiHost() {
            return API_HOST;
        }

        @NotNull
        @Override
        public String getAuthTokenUrl() {
            return AUTH_TOKEN_URL;
        }
    }

    /**
     * Production environment configuration.
     */
    public static final class ProductionEnvironment extends ApiEnvironment {
        @NotNull
        public static final ProductionEnvironment INSTANCE = new ProductionEnvironment();

        /**
         * Production hosts leave out the stage segment that the dev and QA hosts carry after their
         * first label.
         */
        @NotNull
        public static final String PLUG_HOST = "plug.platform.example";
        @NotNull
        public static final String API_HOST = "api.platform.example";
        @NotNull
        public static final String AUTH_TOKEN_URL = "https://self.auth-token.platform.example/";

        public ProductionEnvironment() {}

        @NotNull
        @Override
        public String getPlugHost() {
            return PLUG_HOST;
        }

        @NotNull
        @Override
        public String getApiHost() {
            return API_HOST;
        }

        @NotNull
        @Override
        public String getAuthTokenUrl() {
            return AUTH_TOKEN_URL;
        }
    }
}
