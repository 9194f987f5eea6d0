package com.velrivel.android.consumer.helper.events;

/**
 * Carries a URL a web view reached (the checkout review step).
 */
public class GenericEvent {
    /**
     * The URL is carried as given, without parsing.
     */
    public final String url;

    public GenericEvent(String url) {
        this.url = url;
    }
}
