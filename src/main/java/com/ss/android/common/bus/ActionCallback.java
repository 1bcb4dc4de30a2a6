/*
 * One method, which the bus calls with a variable argument list and which returns an Object.
 */
package com.ss.android.common.bus;

/**
 * A listener registered on the bus for one event type; called with the event's parameters.
 */
public interface ActionCallback {
    Object onCallback(Object... args);
}
