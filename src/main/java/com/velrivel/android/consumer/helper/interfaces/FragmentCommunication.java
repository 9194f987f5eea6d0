package com.velrivel.android.consumer.helper.interfaces;

/**
 * Lets the host screen tell a tab fragment to clear its search.
 */
public interface FragmentCommunication {
    /**
     * Takes no arguments and returns nothing. The fragment alone decides what clearing resets.
     */
    void searchClear();
}
