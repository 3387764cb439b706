/*
 * An empty public class with no fields or methods, usable as a common supertype.
 */
package com.quabevia.hula.data.base;

public class BaseEvent {
}
