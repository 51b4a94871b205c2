// Stand-in for the vise xsnow bus internals (com.vise.xsnow.event.inner), written on RxJava 2.
package com.vise.xsnow.event.inner;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Base of the bus: bus carries every posted event to the subscribers that SubscriberFinder
 * attaches; heldEvents holds events kept for objects that register later (handed to them by
 * Subscriptions.deliver). The bus is process-wide, as SubscriberFinder.subscribe attaches to it
 * without being given the bus.
 */
public abstract class BusBase {
    protected static final Collection<Object> heldEvents = new CopyOnWriteArrayList<>();
    protected static final Subject<Object> bus = PublishSubject.create().toSerialized();

    static Subject<Object> subject() {
        return bus;
    }
}
