/*
 * Receives a command's outcome: a value through onResult or an exception through onError.
 */
package im.actor.core.viewmodel;

public interface CommandCallback<T> {

    void onResult(T res);

    void onError(Exception e);
}
