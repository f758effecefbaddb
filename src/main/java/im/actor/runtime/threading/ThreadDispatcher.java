package im.actor.runtime.threading;

public class ThreadDispatcher {

    public interface Dispatcher {
        void dispatch(Runnable runnable);
    }

    // Until a dispatcher is pushed, work runs on the calling thread.
    private static volatile Dispatcher dispatcher = Runnable::run;

    public static void pushDispatcher(Dispatcher dispatcher) {
        ThreadDispatcher.dispatcher = dispatcher;
    }

    public static void dispatch(Runnable runnable) {
        dispatcher.dispatch(runnable);
    }
}
