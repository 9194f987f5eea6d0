/*
 * Connects the authentication screen's layout views to the activity's fields and click handlers.
 * bind looks up each view by resource id through the finder and casts it into the matching field.
 * For the eight clickable views it also attaches a debouncing listener that calls the activity's
 * handler method. unbind sets every field back to null. Binding has to happen before the activity
 * touches any of these fields; the activity's onCreate reaches it through ButterKnife.bind right
 * after setContentView.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;

/**
 * The class is typed on T, so it binds this activity or any subclass of it. Every field it writes
 * must stay non-private in the activity for these direct assignments to compile.
 */
public class AuthenticationScreenActivity$$ViewBinder<T extends AuthenticationScreenActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // This variable is reused for each view that also gets a click listener, so the listener
        // goes on the exact view stored in the field.
        View view;
        // The description names both the field and the method, so an error about a missing view
        // points at both of them.
        view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.l_locale, "field 'l_locale' and method 'onClickLocale'");
        target.l_locale = finder.castView(view, com.velrivel.android.consumer.R.id.l_locale, "field 'l_locale'");
        // The debouncing listener drops a click that arrives while an earlier debounced click is
        // still being handled. Rapid taps therefore do not call the handler twice.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickLocale();
            }
        });
        // Display-only views are found and cast in a single expression and get no listener.
        target.txt_locale = finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.txt_locale, "field 'txt_locale'"), com.velrivel.android.consumer.R.id.txt_locale, "field 'txt_locale'");
        view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.dismiss, "field 'dismiss' and method 'dismiss'");
        target.dismiss = finder.castView(view, com.velrivel.android.consumer.R.id.dismiss, "field 'dismiss'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dismiss();
            }
        });
        view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.login, "field 'login' and method 'login'");
        target.login = finder.castView(view, com.velrivel.android.consumer.R.id.login, "field 'login'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.login();
            }
        });
        view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.signup, "field 'signup' and method 'signUp'");
        target.signup = finder.castView(view, com.velrivel.android.consumer.R.id.signup, "field 'signup'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signUp();
            }
        });
        view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.guest, "field 'guest' and method 'guestLogin'");
        target.guest = finder.castView(view, com.velrivel.android.consumer.R.id.guest, "field 'guest'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.guestLogin();
            }
        });
        target.terms_privacy = finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.terms_privacy, "field 'terms_privacy'"), com.velrivel.android.consumer.R.id.terms_privacy, "field 'terms_privacy'");
        view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.terms, "field 'terms' and method 'showTerms'");
        target.terms = finder.castView(view, com.velrivel.android.consumer.R.id.terms, "field 'terms'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showTerms();
            }
        });
        target.prePrivacy = finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.pre_privacy, "field 'prePrivacy'"), com.velrivel.android.consumer.R.id.pre_privacy, "field 'prePrivacy'");
        view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.privacy, "field 'privacy' and method 'showPrivacy'");
        target.privacy = finder.castView(view, com.velrivel.android.consumer.R.id.privacy, "field 'privacy'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPrivacy();
            }
        });
        // logo keeps whatever drawable the layout gives it. prepareViewTheme checks for that
        // drawable before it loads a remote logo.
        target.logo = finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.logo, "field 'logo'"), com.velrivel.android.consumer.R.id.logo, "field 'logo'");
        target.name = finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.name, "field 'name'"), com.velrivel.android.consumer.R.id.name, "field 'name'");
        view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.billing, "field 'billing' and method 'showBilling'");
        target.billing = finder.castView(view, com.velrivel.android.consumer.R.id.billing, "field 'billing'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showBilling();
            }
        });
        // l_slider is bound without a listener. The incentives response in the activity later
        // shows or hides it.
        target.l_slider = finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.l_slider, "field 'l_slider'"), com.velrivel.android.consumer.R.id.l_slider, "field 'l_slider'");
    }

    @Override
    public void unbind(T target) {
        target.l_locale = null;
        target.txt_locale = null;
        target.dismiss = null;
        target.login = null;
        target.signup = null;
        target.guest = null;
        target.terms_privacy = null;
        target.terms = null;
        target.prePrivacy = null;
        target.privacy = null;
        target.logo = null;
        target.name = null;
        target.billing = null;
        target.l_slider = null;
    }
}
