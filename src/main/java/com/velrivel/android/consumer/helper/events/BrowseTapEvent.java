package com.velrivel.android.consumer.helper.events;

/**
 * Posted when the browse tab is tapped again; an open showcase goes back to its root.
 */
public class BrowseTapEvent {
}
