/*
 * Implements EventBus on top of the bus and heldEvents inherited from BusBase. post pushes each
 * event into bus. register finds an object's subscriptions through SubscriberFinder, tracks them
 * in a CompositeDisposable and replays any held events. unregister disposes the subscriptions and
 * removes them. Objects are keyed by their equals and hashCode in a concurrent map.
 */
package eventbus;

import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DefaultEventBus extends com.vise.xsnow.event.inner.BusBase implements EventBus {
    private ConcurrentMap<Object, com.vise.xsnow.event.inner.Subscriptions> handlers = new ConcurrentHashMap<>();

    @Override
    public void post(Event event) {
        bus.onNext(event);
    }

    @Override
    public void register(Object object) {
        if (object == null) {
            // Null is rejected up front because ConcurrentHashMap does not accept null keys.
            throw new NullPointerException("Object to register must not be null.");
        }
        com.vise.xsnow.event.inner.Subscriptions subscribers = com.vise.xsnow.event.inner.SubscriberFinder.subscribe(object, new CompositeDisposable());
        // Registering the same object again replaces its map entry and disposes the earlier one.
        com.vise.xsnow.event.inner.Subscriptions earlier = handlers.put(object, subscribers);
        if (earlier != null) {
            earlier.disposable().dispose();
        }
        // Events already held by the base class are delivered to the new subscriber right away.
        if (!heldEvents.isEmpty()) {
            subscribers.deliver(heldEvents);
        }
    }

    @Override
    public void unregister(Object object) {
        if (object == null) {
            throw new NullPointerException("Object to register must not be null.");
        }
        // Unregistering an object that was never registered only runs the removal, which then does
        // nothing.
        com.vise.xsnow.event.inner.Subscriptions subscribers = handlers.get(object);
        if (subscribers != null) {
            subscribers.disposable().dispose();
        }
        handlers.remove(object);
    }
}
