/*
 * Sends a single prepared HTTP request through the application's shared OkHttp client when run.
 * The response is discarded, and an I/O failure is only printed.
 */
package com.velrivel.android.consumer.fragments.products;

import com.velrivel.android.consumer.VelrivelApplication;

import java.io.IOException;

import okhttp3.Request;

class RequestRunnable implements Runnable {
    final HomeFragment homeFragment;
    final Request request;

    RequestRunnable(HomeFragment homeFragment, Request request) {
        this.homeFragment = homeFragment;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // execute is OkHttp's synchronous call and blocks the calling thread until the
            // exchange finishes, so this runnable belongs on a background thread.
            VelrivelApplication.httpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
