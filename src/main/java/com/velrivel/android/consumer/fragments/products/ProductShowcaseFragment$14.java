/*
 * Runnable that sends one prepared OkHttp request on the application's shared client, ignores the
 * response, and prints the stack trace if the call throws IOException.
 */
package com.velrivel.android.consumer.fragments.products;

import com.velrivel.android.consumer.VelrivelApplication;

import java.io.IOException;

import okhttp3.Request;

class ProductShowcaseFragment$14 implements Runnable {
  final ProductShowcaseFragment fragment;
  final Request request;

  ProductShowcaseFragment$14(ProductShowcaseFragment showcaseFragment, Request httpRequest) {
    fragment = showcaseFragment;
    request = httpRequest;
  }

  @Override
  public void run() {
    try {
      // execute blocks until the response arrives, so this has to run off Android's main thread;
      // the returned response is not used.
      VelrivelApplication.httpClient.newCall(request).execute();
    } catch (IOException ioException) {
      ioException.printStackTrace();
    }
  }
}
