/*
 * A WebView client that shows the given layout when it is built, hides it once any page starts
 * loading, and passes each page start on to the registered listeners. Links containing the
 * checkout review fragment are posted as a GenericEvent on the default EventBus. Every other link
 * is loaded again through loadUrl.
 */
package com.velrivel.android.consumer.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.velrivel.android.consumer.helper.events.GenericEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppWebViewClients extends WebViewClient {

  private LinearLayout layout;
  private List<PageStartedListener> listeners = new ArrayList<>();

  public AppWebViewClients(LinearLayout l) {
    this.layout = l;
    l.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning false lets the WebView load the review page itself after the event carrying the
    // full URL is posted.
    if (url.contains("checkout#!/review")) {
      EventBus.getDefault().post(new GenericEvent(url));
      return false;
    } else {
      // Returning true marks the navigation as handled, so this explicit loadUrl is what loads the
      // page.
      view.loadUrl(url);
      return true;
    }
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    layout.setVisibility(View.GONE);

    // Notify listeners
    for (PageStartedListener listener : listeners) {
      listener.onPageStarted(view, url);
    }
  }

  public void addPageStartedListener(PageStartedListener l) {
    listeners.add(l);
  }

  public interface PageStartedListener {
    void onPageStarted(WebView view, String url);
  }
}
