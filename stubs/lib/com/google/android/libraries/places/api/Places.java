package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

/**
 * Stand-in for the Places SDK entry point (com.google.android.libraries.places; only 6.x, with
 * another API, is served, and Google's service cannot be reached here). initialize only records
 * that it ran; the client it allows answers from a small local address list (see PlacesClient).
 */
public final class Places {

    private static boolean initialized;

    private Places() {
    }

    /**
     * The key is ignored here; the SDK sends it with each request.
     */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void deinitialize() {
        initialized = false;
    }

    /** Like the SDK, a client can only be had once Places is initialized. */
    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient();
    }
}
