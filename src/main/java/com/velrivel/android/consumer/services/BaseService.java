package com.velrivel.android.consumer.services;

import android.content.Context;

import com.velrivel.android.consumer.helper.AlertDialogs;
import com.velrivel.android.consumer.model.error.ResponseError;
import com.velrivel.android.consumer.model.store.configuration.Configuration;
import com.velrivel.android.consumer.utils.Preferences;
import com.velrivel.android.consumer.utils.Theme;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

import rx.Subscription;

/**
 * Shared base for services that run one request at a time. It holds the context weakly, so a
 * service does not keep an Activity alive. The store configuration and the progress HUD are
 * captured once, at construction.
 */
public class BaseService {

    protected WeakReference<Context> context;
    protected Configuration configuration;
    protected KProgressHUD hud;
    /**
     * Only the latest request is held here, because each new call replaces it.
     */
    protected Subscription subscription;

    public BaseService(Context context) {
        this.context = new WeakReference<>(context);
        configuration = Preferences.getStoreConfiguration(this.context.get());
        hud = KProgressHUD.create(this.context.get())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    }

    /**
     * Dismisses the HUD and shows an error dialog, but only while the context is still alive.
     */
    protected void onError(ResponseError responseError) {

        if (hud.isShowing() && context != null && context.get() != null) {
            Theme.hudDismiss(hud);
        }
        if (context != null && context.get() != null) {
            AlertDialogs.simpleErrorDialog(context.get(), AlertDialogs.prepareMessage(responseError)).show();
        }
    }

    /**
     * The completed request needs no unsubscribe; the field may already hold the next request its
     * callback started (getStore, then updateStore), which must run on.
     */
    protected void onComplete() {
        if (hud.isShowing() && context != null && context.get() != null) {
            Theme.hudDismiss(hud);
        }
    }
}
