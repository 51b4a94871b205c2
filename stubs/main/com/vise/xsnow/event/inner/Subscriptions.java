// Stand-in for the vise xsnow bus internals (com.vise.xsnow.event.inner), written on RxJava 2.
package com.vise.xsnow.event.inner;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The subscriptions of one registered object: disposable() gives their CompositeDisposable (disposing
 * it ends them all), deliver(events) hands held events to the object's matching methods.
 */
public class Subscriptions {
    private final Object target;
    private final List<Method> methods;
    private final CompositeDisposable disposable;

    Subscriptions(Object target, List<Method> methods, CompositeDisposable disposable) {
        this.target = target;
        this.methods = methods;
        this.disposable = disposable;
    }

    public CompositeDisposable disposable() {
        return disposable;
    }

    public void deliver(Collection<?> events) {
        for (Object event : events) {
            for (Method method : methods) {
                if (method.getParameterTypes()[0].isInstance(event)) {
                    SubscriberFinder.deliver(target, method, event);
                }
            }
        }
    }
}
