/*
 * Keeps one copy-on-write subscriber list per event class in a concurrent map. Each published
 * event is delivered on the main looper: at once when publish is called there, posted to it
 * otherwise.
 */
package com.quabevia.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus. Events go to the subscribers of their exact class, on the main looper;
 * subscribing twice has no effect, and subscribers may (un)subscribe while an event is delivered.
 */
public class NotificationCenter {

    /**
     * Shared instance; a center built with new has its own separate subscribers.
     */
    private static final NotificationCenter sDefault = new NotificationCenter();

    private final Map<Class<?>, List<Subscriber<?>>> mSubscribers = new ConcurrentHashMap<Class<?>, List<Subscriber<?>>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static NotificationCenter defaultCenter() {
        return sDefault;
    }

    public <T> void subscriber(Class<T> eventClass, Subscriber<? super T> s) {
        // Double-checked creation: the first get avoids the lock, and the second, inside it, stops
        // two threads each putting a list for one class and losing one list's subscribers.
        List<Subscriber<?>> list = mSubscribers.get(eventClass);
        if (list == null) {
            synchronized (mSubscribers) {
                list = mSubscribers.get(eventClass);
                if (list == null) {
                    list = new CopyOnWriteArrayList<Subscriber<?>>();
                    mSubscribers.put(eventClass, list);
                }
            }
        }
        ((CopyOnWriteArrayList<Subscriber<?>>) list).addIfAbsent(s);
    }

    public <T> void unsubscribe(Class<T> eventClass, Subscriber<? super T> s) {
        List<Subscriber<?>> list = mSubscribers.get(eventClass);
        if (list != null) {
            // Removing an absent subscriber, or from a class with no list, does nothing; empty
            // lists stay in the map.
            list.remove(s);
        }
    }

    public void publish(final Object event) {
        // On the main thread delivery is synchronous, so subscribers have run before publish
        // returns; from other threads publish returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object event) {
        // Looks up by the event's exact runtime class, so subscribers to its superclass or
        // interfaces get nothing.
        List<Subscriber<?>> list = mSubscribers.get(event.getClass());
        if (list == null) {
            return;
        }
        // Iterates a snapshot of the list, so subscribers added during delivery get only later
        // events.
        for (Subscriber<?> s : list) {
            // Skip anyone unsubscribed by an earlier subscriber of this event.
            if (list.contains(s)) {
                ((Subscriber<Object>) s).onEvent(event);
            }
        }
    }
}
