/*
 * Empty final class with no state; only its type carries meaning.
 */
package com.calnodor.aswef.identify.entity;

public final class UserEvent {
}
