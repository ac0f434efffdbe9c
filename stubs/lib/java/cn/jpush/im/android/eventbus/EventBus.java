// Stand-in for the event bus bundled in the JMessage SDK, cn.jpush.im.android.eventbus.EventBus:
// post(event) calls, on the posting thread, every public onEvent(T) method of the registered
// subscribers whose parameter type accepts the event.
package cn.jpush.im.android.eventbus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Registering the same subscriber twice is ignored here; EventBus 2.x throws an
     * EventBusException for it.
     */
    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object subscriber : targets) {
            for (Method m : subscriber.getClass().getMethods()) {
                // Only methods named onEvent are called here; EventBus 2.x also delivers to
                // onEventMainThread, onEventBackgroundThread and onEventAsync.
                if (m.getName().equals("onEvent") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(subscriber, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
    }
}
