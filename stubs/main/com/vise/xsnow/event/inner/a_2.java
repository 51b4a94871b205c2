// Stand-in for the vise xsnow bus internals (com.vise.xsnow.event.inner), written on RxJava 2.
package com.vise.xsnow.event.inner;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Base of the bus: b carries every posted event to the subscribers that c_2 attaches; a holds
 * events kept for objects that register later (handed to them by b_2.a(a)).
 * The bus is process-wide, as c_2.a attaches to it without being given the bus.
 */
public abstract class a_2 {
    protected static final Collection<Object> a = new CopyOnWriteArrayList<>();
    protected static final Subject<Object> b = PublishSubject.create().toSerialized();

    static Subject<Object> subject() {
        return b;
    }
}
