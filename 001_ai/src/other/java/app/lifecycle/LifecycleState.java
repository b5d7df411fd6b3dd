package app.lifecycle;

/**
 * Represents a lifecycle state.
 */
public enum LifecycleState {
    UNINITIALIZED,
    INITIALIZED,
    CONFIGURED,
    /**
     * ERROR comes after CONFIGURED, so ordinal order is not progress order.
     */
    ERROR
}
