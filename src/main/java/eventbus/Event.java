package eventbus;

/**
 * Marker for everything posted on the app's own bus (EventBus.post).
 */
public interface Event {
}
