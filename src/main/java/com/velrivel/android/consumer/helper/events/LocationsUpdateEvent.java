package com.velrivel.android.consumer.helper.events;

/**
 * Carries the chosen store search distance; 0 means no change.
 */
public class LocationsUpdateEvent {
    public final int distance;

    public LocationsUpdateEvent(int distance) {
        this.distance = distance;
    }
}
