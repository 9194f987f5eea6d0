/*
 * Binds the reset-password screen's views and click handlers to fields and methods of a
 * ResetPasswordActivity using ButterKnife's Finder, and clears those fields again on unbind. bind
 * looks up each view by id, casts it into the matching field on the target, and attaches
 * debouncing click listeners that call back into the activity's dismiss() or submit(). unbind
 * nulls the same fields so the activity no longer holds its views.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ResetPasswordActivity$$ViewBinder<T extends ResetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws with the given description when an id is absent from source, so every
   * id listed here must exist in the bound layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.l_progressBar, "field 'l_progressBar'");
    target.l_progressBar = finder.castView(view, R.id.l_progressBar, "field 'l_progressBar'");
    view = finder.findRequiredView(source, R.id.dismiss, "field 'dismiss' and method 'dismiss'");
    target.dismiss = finder.castView(view, R.id.dismiss, "field 'dismiss'");
    // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a double tap
    // runs dismiss() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dismiss();
      }
    });
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.reset_code, "field 'reset_code'");
    target.reset_code = finder.castView(view, R.id.reset_code, "field 'reset_code'");
    view = finder.findRequiredView(source, R.id.new_password, "field 'new_password'");
    target.new_password = finder.castView(view, R.id.new_password, "field 'new_password'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submit'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
    // l_dismiss is looked up only to get a click listener and is never stored in a field; it
    // routes to the same dismiss() as the dismiss icon.
    view = finder.findRequiredView(source, R.id.l_dismiss, "method 'dismiss'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.dismiss();
      }
    });
  }

  /**
   * Only the seven fields set in bind are cleared; l_dismiss was never kept, so there is nothing
   * to release for it.
   */
  @Override public void unbind(T target) {
    target.l_progressBar = null;
    target.dismiss = null;
    target.logo = null;
    target.name = null;
    target.reset_code = null;
    target.new_password = null;
    target.submit = null;
  }
}
