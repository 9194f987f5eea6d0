/*
 * Timer task that posts each tick's update Runnable to the Handler, so the update runs on the
 * handler's thread rather than on the Timer's background thread.
 */
package com.velrivel.android.consumer.fragments.products;

import android.os.Handler;

import java.util.TimerTask;

class ProductShowcaseFragment$6 extends TimerTask {
    final ProductShowcaseFragment this$0;
    final Handler val$handler;
    final Runnable val$update;

    ProductShowcaseFragment$6(ProductShowcaseFragment this$0, Handler handler, Runnable runnable) {
        this.this$0 = this$0;
        this.val$handler = handler;
        this.val$update = runnable;
    }

    public void run() {
        this.val$handler.post(this.val$update);
    }
}
