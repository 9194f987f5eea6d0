/*
 * Connects AccountFragment's annotated fields and click handlers to the views of its inflated
 * layout, for ButterKnife to call when the fragment binds and unbinds. bind looks up each view by
 * resource id in the given source, casts it to the type of the matching field and stores it there.
 * For views that also have a handler, it attaches a debouncing click listener that calls the
 * matching fragment method. unbind sets the same 32 fields back to null, so both methods must
 * change together whenever a binding is added or removed.
 */
package com.velrivel.android.consumer.fragments.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velrivel.android.consumer.R;

/**
 * Generic over T so the same binder also serves subclasses of AccountFragment; it writes the
 * fragment's package-private fields directly, which only works because both classes share this
 * package.
 */
public class AccountFragment$$ViewBinder<T extends com.velrivel.android.consumer.fragments.user.AccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view handed to ButterKnife.bind, and finder resolves ids against it. Each
   * findRequiredView throws if the id is absent, naming the field from the description string, so
   * a layout missing any of these ids fails at bind time instead of leaving a null field to crash
   * later.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; the click listeners don't capture it, since doClick
    // receives the clicked view as its own parameter.
    View view;
    view = finder.findRequiredView(source, R.id.l_contact, "field 'l_contact'");
    // castView casts to the declared type of the field being assigned, here LinearLayout; a widget
    // of another class fails with the description in the error message.
    target.l_contact = finder.castView(view, R.id.l_contact, "field 'l_contact'");
    view = finder.findRequiredView(source, R.id.name, "field 'username'");
    target.username = finder.castView(view, R.id.name, "field 'username'");
    view = finder.findRequiredView(source, R.id.phone, "field 'userphone'");
    target.userphone = finder.castView(view, R.id.phone, "field 'userphone'");
    // The description names both the field and the method because this one view serves both; the
    // string is only used in error messages.
    view = finder.findRequiredView(source, R.id.edit_details, "field 'edit_details' and method 'editSettingsLayout'");
    target.edit_details = finder.castView(view, R.id.edit_details, "field 'edit_details'");
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // handled, so a quick double tap opens the editor once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // castParam turns the clicked view into the TextView that editSettingsLayout takes as its
        // first parameter; the method name and indexes only describe the call in the error raised
        // if the cast fails. The fragment reads that view's tag to tell which setting is being
        // edited.
        target.editSettingsLayout(finder.<android.widget.TextView>castParam(view, "doClick", 0, "editSettingsLayout", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.validate_phone, "field 'validate_phone' and method 'phoneValidate'");
    target.validate_phone = finder.castView(view, R.id.validate_phone, "field 'validate_phone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        // phoneValidate takes no argument, so the clicked view is not passed on.
        target.phoneValidate();
      }
    });
    view = finder.findRequiredView(source, R.id.l_address, "field 'l_address'");
    target.l_address = finder.castView(view, R.id.l_address, "field 'l_address'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.address1, "field 'address1'");
    target.address1 = finder.castView(view, R.id.address1, "field 'address1'");
    view = finder.findRequiredView(source, R.id.address_city, "field 'addressCity'");
    target.addressCity = finder.castView(view, R.id.address_city, "field 'addressCity'");
    view = finder.findRequiredView(source, R.id.address_state, "field 'addressState'");
    target.addressState = finder.castView(view, R.id.address_state, "field 'addressState'");
    view = finder.findRequiredView(source, R.id.address_zip, "field 'addressZip'");
    target.addressZip = finder.castView(view, R.id.address_zip, "field 'addressZip'");
    view = finder.findRequiredView(source, R.id.edit_address, "field 'edit_address' and method 'editAddress'");
    target.edit_address = finder.castView(view, R.id.edit_address, "field 'edit_address'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editAddress();
      }
    });
    // The field name differs from the id view_address; the description uses the field name so
    // errors point at the Java field.
    view = finder.findRequiredView(source, R.id.view_address, "field 'viewAddressBook' and method 'viewAddress'");
    target.viewAddressBook = finder.castView(view, R.id.view_address, "field 'viewAddressBook'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.viewAddress();
      }
    });
    view = finder.findRequiredView(source, R.id.l_stores, "field 'l_stores'");
    target.l_stores = finder.castView(view, R.id.l_stores, "field 'l_stores'");
    view = finder.findRequiredView(source, R.id.l_email, "field 'l_email'");
    target.l_email = finder.castView(view, R.id.l_email, "field 'l_email'");
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    // Routed to the same editSettingsLayout handler as edit_details; only the tag on the clicked
    // view tells them apart.
    view = finder.findRequiredView(source, R.id.edit_email, "field 'edit_email' and method 'editSettingsLayout'");
    target.edit_email = finder.castView(view, R.id.edit_email, "field 'edit_email'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editSettingsLayout(finder.<android.widget.TextView>castParam(view, "doClick", 0, "editSettingsLayout", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.l_password, "field 'l_password'");
    target.l_password = finder.castView(view, R.id.l_password, "field 'l_password'");
    view = finder.findRequiredView(source, R.id.edit_password, "field 'edit_password' and method 'editSettingsLayout'");
    target.edit_password = finder.castView(view, R.id.edit_password, "field 'edit_password'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editSettingsLayout(finder.<android.widget.TextView>castParam(view, "doClick", 0, "editSettingsLayout", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.l_referral, "field 'l_referral'");
    target.l_referral = finder.castView(view, R.id.l_referral, "field 'l_referral'");
    view = finder.findRequiredView(source, R.id.layout_mailing_list, "field 'layoutMailingList'");
    target.layoutMailingList = finder.castView(view, R.id.layout_mailing_list, "field 'layoutMailingList'");
    view = finder.findRequiredView(source, R.id.mailing_list_title, "field 'mailingListTitle'");
    target.mailingListTitle = finder.castView(view, R.id.mailing_list_title, "field 'mailingListTitle'");
    // The mailing list edit link also goes to editSettingsLayout, with the mailing list view
    // passed in as the argument.
    view = finder.findRequiredView(source, R.id.mailing_list_edit, "field 'mailingListEdit' and method 'editSettingsLayout'");
    target.mailingListEdit = finder.castView(view, R.id.mailing_list_edit, "field 'mailingListEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editSettingsLayout(finder.<android.widget.TextView>castParam(view, "doClick", 0, "editSettingsLayout", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.l_settings, "field 'l_settings'");
    target.l_settings = finder.castView(view, R.id.l_settings, "field 'l_settings'");
    // settings is cast to ImageView; its click opens the environment chooser in the fragment.
    view = finder.findRequiredView(source, R.id.settings, "field 'settings' and method 'settingsListener'");
    target.settings = finder.castView(view, R.id.settings, "field 'settings'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.settingsListener();
      }
    });
    view = finder.findRequiredView(source, R.id.version, "field 'version'");
    target.version = finder.castView(view, R.id.version, "field 'version'");
    view = finder.findRequiredView(source, R.id.l_touch_id, "field 'l_touch_id'");
    target.l_touch_id = finder.castView(view, R.id.l_touch_id, "field 'l_touch_id'");
    // Cast to SwitchCompat; its checked-change listener is not set here but by the fragment once
    // fingerprint support is confirmed.
    view = finder.findRequiredView(source, R.id.touch_id, "field 'touchId'");
    target.touchId = finder.castView(view, R.id.touch_id, "field 'touchId'");
    view = finder.findRequiredView(source, R.id.l_custom, "field 'customAttrLayout'");
    target.customAttrLayout = finder.castView(view, R.id.l_custom, "field 'customAttrLayout'");
    view = finder.findRequiredView(source, R.id.custom_attr_title, "field 'customAttrTitle'");
    target.customAttrTitle = finder.castView(view, R.id.custom_attr_title, "field 'customAttrTitle'");
    view = finder.findRequiredView(source, R.id.custom_attr_value, "field 'customAttrValue'");
    target.customAttrValue = finder.castView(view, R.id.custom_attr_value, "field 'customAttrValue'");
    // The field name and the id differ, and the click goes to the shared editSettingsLayout
    // handler like the other edit links.
    view = finder.findRequiredView(source, R.id.custom_attr_edit, "field 'customAttributeEdit' and method 'editSettingsLayout'");
    target.customAttributeEdit = finder.castView(view, R.id.custom_attr_edit, "field 'customAttributeEdit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editSettingsLayout(finder.<android.widget.TextView>castParam(view, "doClick", 0, "editSettingsLayout", 0));
      }
    });
  }

  /**
   * Reached through ButterKnife.unbind in the fragment's onDestroyView. Nulls every field that
   * bind assigned, so the fragment keeps no references to views after its view is destroyed; any
   * later code that touches these fields sees null.
   */
  @Override
  public void unbind(T target) {
    target.l_contact = null;
    target.username = null;
    target.userphone = null;
    target.edit_details = null;
    target.validate_phone = null;
    target.l_address = null;
    target.address = null;
    target.address1 = null;
    target.addressCity = null;
    target.addressState = null;
    target.addressZip = null;
    target.edit_address = null;
    target.viewAddressBook = null;
    target.l_stores = null;
    target.l_email = null;
    target.email = null;
    target.edit_email = null;
    target.l_password = null;
    target.edit_password = null;
    target.l_referral = null;
    target.layoutMailingList = null;
    target.mailingListTitle = null;
    target.mailingListEdit = null;
    target.l_settings = null;
    target.settings = null;
    target.version = null;
    target.l_touch_id = null;
    target.touchId = null;
    target.customAttrLayout = null;
    target.customAttrTitle = null;
    target.customAttrValue = null;
    target.customAttributeEdit = null;
  }
}
