// Stand-in for the vise xsnow bus internals (com.vise.xsnow.event.inner), written on RxJava 2.
package com.vise.xsnow.event.inner;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import eventbus.Subscribe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds an object's methods marked eventbus.Subscribe (one parameter: the event type) and
 * subscribes each one to the bus, filtered by that type, on the thread its threadMode names.
 */
public class SubscriberFinder {

    public static Subscriptions subscribe(final Object object, CompositeDisposable disposable) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (final Method method : type.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                method.setAccessible(true);
                methods.add(method);
                Observable<?> events = BusBase.subject().ofType(method.getParameterTypes()[0]);
                if (subscribe.threadMode() == ThreadMode.MAIN_THREAD) {
                    events = events.observeOn(mainThread());
                }
                disposable.add(events.subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) {
                        deliver(object, method, event);
                    }
                }));
            }
        }
        return new Subscriptions(object, methods, disposable);
    }

    static void deliver(Object target, Method method, Object event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            // A failing handler must not end its subscription.
            e.getCause().printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    // The main looper through a Handler (rxandroid's AndroidSchedulers is not on the class path).
    private static Scheduler mainThread() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        });
    }
}
