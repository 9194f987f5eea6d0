package com.velrivel.android.consumer;

/**
 * The More menu's web page screen ("appbartitle", "webviewurl"): the same screen as
 * WebViewActivity, under the name MoreMenuItemsFragment starts.
 */
public class WebActivity extends WebViewActivity {
}
