package eventbus;

/**
 * Contract for posting Event objects and for registering and unregistering subscriber objects.
 */
public interface EventBus {
    void post(Event event);

    void register(Object object);

    void unregister(Object object);
}
