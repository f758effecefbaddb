package im.actor.runtime.threading;

import java.util.function.Consumer;

public class ThreadDispatcher {

    // Until a dispatcher is pushed, work runs on the calling thread.
    private static volatile Consumer<Runnable> dispatcher = Runnable::run;

    public static void pushDispatcher(Consumer<Runnable> dispatcher) {
        ThreadDispatcher.dispatcher = dispatcher;
    }

    public static void dispatch(Runnable runnable) {
        dispatcher.accept(runnable);
    }
}
