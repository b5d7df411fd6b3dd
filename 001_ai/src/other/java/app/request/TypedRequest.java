/*
 * Adds a body of type T to the Request accessors.
 */
package app.request;

public interface TypedRequest<T> extends Request {
    T getBody();
}
