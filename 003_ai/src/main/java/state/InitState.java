/*
 * Lists four initialization states: three setup stages and an error.
 */
package state;

public enum InitState {
    UNINITIALIZED,
    INITIALIZED,
    CONFIGURED,
    ERROR
}
