package com.velrivel.android.consumer.utils;

/**
 * A screen that colours its views from the store theme.
 */
public interface ViewTheme {
    /**
     * Implementations colour their own views from the current store theme.
     */
    void prepareViewTheme();
}
