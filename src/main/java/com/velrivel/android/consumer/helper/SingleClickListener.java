package com.velrivel.android.consumer.helper;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one tap and drops repeats that come within a second.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A tap 999 ms after the last accepted one is dropped. Only accepted taps restart the
        // interval.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
