/*
 * Runnable that sends a prepared OkHttp request synchronously on the shared application client.
 * The call blocks, so it must not run on Android's main thread.
 */
package com.velrivel.android.consumer.fragments.products;

import com.velrivel.android.consumer.VelrivelApplication;

import java.io.IOException;

import okhttp3.Request;

class ProductShowcaseFragment$9 implements Runnable {
    final ProductShowcaseFragment this$0;
    final Request val$request;

    ProductShowcaseFragment$9(ProductShowcaseFragment this$0, Request request) {
        this.this$0 = this$0;
        this.val$request = request;
    }

    public void run() {
        try {
            // Only whether the call throws is handled here; an IOException is printed and
            // swallowed.
            VelrivelApplication.httpClient.newCall(this.val$request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
