package eventbus;

/**
 * Lazily creates the single shared EventBus using double-checked locking on the class. The
 * volatile field makes the created bus visible to other threads.
 */
public class EventBusHolder {

    private static volatile EventBus instance;
    private static EventBus fallbackBus;

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBusHolder.class) {
                if (instance == null) {
                    // Uses fallbackBus when it is set, otherwise a new DefaultEventBus.
                    instance = fallbackBus != null ? fallbackBus : new DefaultEventBus();
                }
            }
        }
        return instance;
    }
}
