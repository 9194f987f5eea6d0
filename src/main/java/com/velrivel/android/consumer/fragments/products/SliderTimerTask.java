/*
 * Connects a java.util.Timer to a UI update. Each time the timer fires, the stored runnable is
 * posted to the handler instead of being run on the timer's own thread.
 */
package com.velrivel.android.consumer.fragments.products;

import android.os.Handler;

import java.util.TimerTask;

class SliderTimerTask extends TimerTask {
    final HomeFragment homeFragment;
    final Handler handler;
    final Runnable update;

    SliderTimerTask(HomeFragment homeFragment, Handler handler, Runnable update) {
        this.homeFragment = homeFragment;
        this.handler = handler;
        this.update = update;
    }

    @Override
    public void run() {
        // Posting means the update runs later on the handler's looper thread, so it may change
        // views even though TimerTask.run executes on the Timer thread.
        handler.post(update);
    }
}
