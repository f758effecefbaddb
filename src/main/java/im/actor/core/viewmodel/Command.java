/*
 * A deferred action that reports its outcome to the callback passed to start.
 */
package im.actor.core.viewmodel;

public interface Command<T> {

    void start(CommandCallback<T> callback);
}
