/*
 * Binds WebViewFragment's progress layout and web view to their layout ids, failing through the
 * finder if either is missing, and sets both fields to null on unbind.
 */
package com.velrivel.android.consumer.fragments.other;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;

public class WebViewFragment$$ViewBinder<T extends WebViewFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // The field name string is the label the finder uses in its error.
        target.l_progressBar = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.l_progressBar, "field 'l_progressBar'"), R.id.l_progressBar, "field 'l_progressBar'");
        target.webView = (WebView) finder.castView((View) finder.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'");
    }

    @Override
    public void unbind(T target) {
        target.l_progressBar = null;
        target.webView = null;
    }
}
