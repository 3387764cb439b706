/*
 * Callback for NotificationCenter events; onEvent runs on the main looper.
 */
package com.quabevia.framework.notification;

public interface Subscriber<T> {

    void onEvent(T event);
}
