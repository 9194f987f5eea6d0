/*
 * Ties a CheckoutActivity to the views of its checkout layout through ButterKnife. bind looks up
 * each view by id through the supplied Finder and casts it into the matching field of the target.
 * For views that drive an action, bind also attaches a debounced click listener that calls a
 * no-argument method on the same target, and unbind later sets the fields back to null. The two
 * methods keep no state of their own; everything lives in the target. So bind must have run before
 * the activity reads any of these fields, and after unbind they read as null again.
 */
package com.velrivel.android.consumer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * The type parameter lets one binder serve CheckoutActivity and any subclass of it. Every field
 * and handler is reached directly as target.name, so each one must stay visible from this package.
 * Making one private, or renaming it without matching the name here, breaks compilation of this
 * class rather than failing at run time.
 */
public class CheckoutActivity$$ViewBinder<T extends CheckoutActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs every lookup in one fixed sequence. source is never inspected here, only passed to
   * finder, so what it may be depends on the Finder the caller hands in. A failure is not caught:
   * the first missing or mistyped view throws out of bind. Fields before it stay assigned, fields
   * after it stay untouched, and listeners already attached stay in place.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single scratch reference reused by every lookup. Its value holds only until the next
    // findRequiredView call replaces it, which is why each setOnClickListener sits directly after
    // its own lookup and cast. Moving a listener further down would attach it to whatever view was
    // fetched last.
    View view;
    // findRequiredView throws an IllegalStateException when nothing with this id exists under
    // source, and its message quotes the third argument, so a missing root view is reported as
    // field 'rootView'. The description text has no other effect, so it only needs to stay
    // readable and to match the field it names.
    view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    // castView hands back the view typed as whatever the receiving field declares, so the class
    // check lands on this assignment. A view whose class does not fit the field's type throws here
    // during bind, rather than later when the activity first touches rootView.
    target.rootView = finder.castView(view, R.id.rootView, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
    target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
    // A view that feeds both a field and a handler carries one description naming both. If
    // store_name is missing, the exception mentions field 'store_name' and method 'storeDetails'
    // together, while the castView call below names only the field.
    view = finder.findRequiredView(source, R.id.store_name, "field 'store_name' and method 'storeDetails'");
    target.store_name = finder.castView(view, R.id.store_name, "field 'store_name'");
    // DebouncingOnClickListener forwards to doClick only while a flag shared by all its instances
    // is set. The first click clears the flag and posts a runnable on the view that sets it again.
    // A second tap, on this view or on any other debounced view of the screen, is dropped if it
    // comes before that runnable runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target is captured by the anonymous listener, which is why the parameter is final. The
        // view keeps this listener, and with it the activity reference, for as long as the view
        // lives. storeDetails receives no argument and never learns which view was tapped.
        target.storeDetails();
      }
    });
    // step_one is the first of several step_ views that bind stores. None of them gets a listener,
    // so showing, hiding or moving between steps is left to the activity's own code.
    view = finder.findRequiredView(source, R.id.step_one, "field 'step_one'");
    target.step_one = finder.castView(view, R.id.step_one, "field 'step_one'");
    // radio_fulfillment_types, and radio_slot_selection a few lookups later, are only stored.
    // Nothing here sets a change listener on them, so any such listener has to be registered by
    // the activity after bind returns.
    view = finder.findRequiredView(source, R.id.radio_fulfillment_types, "field 'radio_fulfillment_types'");
    target.radio_fulfillment_types = finder.castView(view, R.id.radio_fulfillment_types, "field 'radio_fulfillment_types'");
    view = finder.findRequiredView(source, R.id.fulfillment_directions, "field 'fulfillment_directions'");
    target.fulfillment_directions = finder.castView(view, R.id.fulfillment_directions, "field 'fulfillment_directions'");
    view = finder.findRequiredView(source, R.id.radio_slot_selection, "field 'radio_slot_selection'");
    target.radio_slot_selection = finder.castView(view, R.id.radio_slot_selection, "field 'radio_slot_selection'");
    view = finder.findRequiredView(source, R.id.slot_selection_instructions, "field 'slot_selection_instructions'");
    target.slot_selection_instructions = finder.castView(view, R.id.slot_selection_instructions, "field 'slot_selection_instructions'");
    view = finder.findRequiredView(source, R.id.step_two, "field 'step_two'");
    target.step_two = finder.castView(view, R.id.step_two, "field 'step_two'");
    // full_name is bound on its own. phone and email, which follow, each come as a pair with their
    // l_ view fetched first; the pairing is by name only, and nothing here links the two views.
    view = finder.findRequiredView(source, R.id.full_name, "field 'full_name'");
    target.full_name = finder.castView(view, R.id.full_name, "field 'full_name'");
    view = finder.findRequiredView(source, R.id.l_phone, "field 'l_phone'");
    target.l_phone = finder.castView(view, R.id.l_phone, "field 'l_phone'");
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.l_email, "field 'l_email'");
    target.l_email = finder.castView(view, R.id.l_email, "field 'l_email'");
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    // The delivery address is bound as nested groups: l_address first, then for address1,
    // address2, state and city an l_ view, a _label view and the input, in that order. The order
    // matters only for which view a failure reports, since each lookup is independent of the
    // others.
    view = finder.findRequiredView(source, R.id.l_address, "field 'l_address'");
    target.l_address = finder.castView(view, R.id.l_address, "field 'l_address'");
    view = finder.findRequiredView(source, R.id.l_address1, "field 'l_address1'");
    target.l_address1 = finder.castView(view, R.id.l_address1, "field 'l_address1'");
    view = finder.findRequiredView(source, R.id.address1_label, "field 'address1_label'");
    target.address1_label = finder.castView(view, R.id.address1_label, "field 'address1_label'");
    view = finder.findRequiredView(source, R.id.address1, "field 'address1'");
    target.address1 = finder.castView(view, R.id.address1, "field 'address1'");
    view = finder.findRequiredView(source, R.id.l_address2, "field 'l_address2'");
    target.l_address2 = finder.castView(view, R.id.l_address2, "field 'l_address2'");
    view = finder.findRequiredView(source, R.id.address2_label, "field 'address2_label'");
    target.address2_label = finder.castView(view, R.id.address2_label, "field 'address2_label'");
    view = finder.findRequiredView(source, R.id.address2, "field 'address2'");
    target.address2 = finder.castView(view, R.id.address2, "field 'address2'");
    view = finder.findRequiredView(source, R.id.l_state, "field 'l_state'");
    target.l_state = finder.castView(view, R.id.l_state, "field 'l_state'");
    view = finder.findRequiredView(source, R.id.state_label, "field 'state_label'");
    target.state_label = finder.castView(view, R.id.state_label, "field 'state_label'");
    view = finder.findRequiredView(source, R.id.state, "field 'state'");
    target.state = finder.castView(view, R.id.state, "field 'state'");
    view = finder.findRequiredView(source, R.id.l_city, "field 'l_city'");
    target.l_city = finder.castView(view, R.id.l_city, "field 'l_city'");
    view = finder.findRequiredView(source, R.id.city_label, "field 'city_label'");
    target.city_label = finder.castView(view, R.id.city_label, "field 'city_label'");
    view = finder.findRequiredView(source, R.id.city, "field 'city'");
    target.city = finder.castView(view, R.id.city, "field 'city'");
    view = finder.findRequiredView(source, R.id.l_zipcode, "field 'l_zipcode'");
    target.l_zipcode = finder.castView(view, R.id.l_zipcode, "field 'l_zipcode'");
    view = finder.findRequiredView(source, R.id.zipcode_label, "field 'zipcode_label'");
    target.zipcode_label = finder.castView(view, R.id.zipcode_label, "field 'zipcode_label'");
    // Among the delivery address groups, only zipcode carries a _required view; address1,
    // address2, state, city and country have none. Any required marker the activity toggles for
    // the delivery address can therefore only be zipcode's.
    view = finder.findRequiredView(source, R.id.zipcode_required, "field 'zipcode_required'");
    target.zipcode_required = finder.castView(view, R.id.zipcode_required, "field 'zipcode_required'");
    view = finder.findRequiredView(source, R.id.zipcode, "field 'zipcode'");
    target.zipcode = finder.castView(view, R.id.zipcode, "field 'zipcode'");
    view = finder.findRequiredView(source, R.id.l_country, "field 'l_country'");
    target.l_country = finder.castView(view, R.id.l_country, "field 'l_country'");
    view = finder.findRequiredView(source, R.id.country_label, "field 'country_label'");
    target.country_label = finder.castView(view, R.id.country_label, "field 'country_label'");
    view = finder.findRequiredView(source, R.id.country, "field 'country'");
    target.country = finder.castView(view, R.id.country, "field 'country'");
    view = finder.findRequiredView(source, R.id.safe_place, "field 'safe_place'");
    target.safe_place = finder.castView(view, R.id.safe_place, "field 'safe_place'");
    view = finder.findRequiredView(source, R.id.l_bagging_types, "field 'l_bagging_types'");
    target.l_bagging_types = finder.castView(view, R.id.l_bagging_types, "field 'l_bagging_types'");
    // Here the field name differs from the id: the view with id bagging_type lands in
    // baggingTypesSelect. Descriptions follow the field, not the id. If that view is missing, the
    // message names field 'baggingTypesSelect' and method 'baggingTypes', so searching the message
    // for the id text will not find it.
    view = finder.findRequiredView(source, R.id.bagging_type, "field 'baggingTypesSelect' and method 'baggingTypes'");
    target.baggingTypesSelect = finder.castView(view, R.id.bagging_type, "field 'baggingTypesSelect'");
    // Taps on the bagging selector call baggingTypes without the tapped view, so the handler has
    // to go through the baggingTypesSelect field if it needs the view itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.baggingTypes();
      }
    });
    // instructions is stored only. The add_instructions view near the end of bind is a separate
    // lookup; it forwards taps to addInstructions and keeps no field.
    view = finder.findRequiredView(source, R.id.instructions, "field 'instructions'");
    target.instructions = finder.castView(view, R.id.instructions, "field 'instructions'");
    view = finder.findRequiredView(source, R.id.l_location, "field 'l_location'");
    target.l_location = finder.castView(view, R.id.l_location, "field 'l_location'");
    view = finder.findRequiredView(source, R.id.titleDropOffLocation, "field 'titleDropOffLocation'");
    target.titleDropOffLocation = finder.castView(view, R.id.titleDropOffLocation, "field 'titleDropOffLocation'");
    // drop_off_location is both stored and clickable. The l_location container and
    // titleDropOffLocation, fetched just before it, are stored only with no listener attached
    // here, so dropOffLocation is wired to this one view.
    view = finder.findRequiredView(source, R.id.drop_off_location, "field 'drop_off_location' and method 'dropOffLocation'");
    target.drop_off_location = finder.castView(view, R.id.drop_off_location, "field 'drop_off_location'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dropOffLocation();
      }
    });
    view = finder.findRequiredView(source, R.id.l_slots, "field 'l_slots'");
    target.l_slots = finder.castView(view, R.id.l_slots, "field 'l_slots'");
    view = finder.findRequiredView(source, R.id.warnings, "field 'warnings'");
    target.warnings = finder.castView(view, R.id.warnings, "field 'warnings'");
    view = finder.findRequiredView(source, R.id.order_warnings, "field 'order_warnings'");
    target.order_warnings = finder.castView(view, R.id.order_warnings, "field 'order_warnings'");
    // The field and the handler share the name slots. Java keeps them apart, so target.slots is
    // the stored view and target.slots() is the method this listener calls. Renaming either one
    // means updating both the description and the matching access here.
    view = finder.findRequiredView(source, R.id.slots, "field 'slots' and method 'slots'");
    target.slots = finder.castView(view, R.id.slots, "field 'slots'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.slots();
      }
    });
    view = finder.findRequiredView(source, R.id.label_delivery_areas, "field 'labelDeliveryAreas'");
    target.labelDeliveryAreas = finder.castView(view, R.id.label_delivery_areas, "field 'labelDeliveryAreas'");
    view = finder.findRequiredView(source, R.id.text_delivery_areas, "field 'textDeliveryAreas'");
    target.textDeliveryAreas = finder.castView(view, R.id.text_delivery_areas, "field 'textDeliveryAreas'");
    view = finder.findRequiredView(source, R.id.l_shipments_rates, "field 'l_shipments_rates'");
    target.l_shipments_rates = finder.castView(view, R.id.l_shipments_rates, "field 'l_shipments_rates'");
    // Another id that differs from its field: step_shipments_rates_number is stored in
    // step_shipments, and a missing view is reported as field 'step_shipments'.
    view = finder.findRequiredView(source, R.id.step_shipments_rates_number, "field 'step_shipments'");
    target.step_shipments = finder.castView(view, R.id.step_shipments_rates_number, "field 'step_shipments'");
    view = finder.findRequiredView(source, R.id.radio_shipments_rates, "field 'radio_shipments_rates'");
    target.radio_shipments_rates = finder.castView(view, R.id.radio_shipments_rates, "field 'radio_shipments_rates'");
    view = finder.findRequiredView(source, R.id.shipping_rates_error, "field 'shipping_rates_error'");
    target.shipping_rates_error = finder.castView(view, R.id.shipping_rates_error, "field 'shipping_rates_error'");
    view = finder.findRequiredView(source, R.id.step_payment, "field 'step_payment'");
    target.step_payment = finder.castView(view, R.id.step_payment, "field 'step_payment'");
    // Debouncing only collapses taps that arrive before the re-enable runnable runs. A later tap
    // on btn_continue calls onContinueClick again, so that handler still has to cope with being
    // called more than once.
    view = finder.findRequiredView(source, R.id.btn_continue, "field 'btn_continue' and method 'onContinueClick'");
    target.btn_continue = finder.castView(view, R.id.btn_continue, "field 'btn_continue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContinueClick();
      }
    });
    view = finder.findRequiredView(source, R.id.l_payment_types, "field 'l_payment_types'");
    target.l_payment_types = finder.castView(view, R.id.l_payment_types, "field 'l_payment_types'");
    // remaining_balance here and amount_remaining_balance further on are two distinct ids and
    // fields, so code that updates a balance has to pick the right one.
    view = finder.findRequiredView(source, R.id.remaining_balance, "field 'remaining_balance'");
    target.remaining_balance = finder.castView(view, R.id.remaining_balance, "field 'remaining_balance'");
    view = finder.findRequiredView(source, R.id.l_authorized, "field 'l_authorized'");
    target.l_authorized = finder.castView(view, R.id.l_authorized, "field 'l_authorized'");
    view = finder.findRequiredView(source, R.id.l_authorized_payments, "field 'l_authorized_payments'");
    target.l_authorized_payments = finder.castView(view, R.id.l_authorized_payments, "field 'l_authorized_payments'");
    view = finder.findRequiredView(source, R.id.radio_payment_types, "field 'radio_payment_types'");
    target.radio_payment_types = finder.castView(view, R.id.radio_payment_types, "field 'radio_payment_types'");
    // paymentCheckout, paymentIntro, billingAddressIntro and paymentSummary use camel-case fields
    // over snake-case ids. Searching for payment_checkout finds the lookup, while error messages
    // and the activity use paymentCheckout.
    view = finder.findRequiredView(source, R.id.payment_checkout, "field 'paymentCheckout'");
    target.paymentCheckout = finder.castView(view, R.id.payment_checkout, "field 'paymentCheckout'");
    view = finder.findRequiredView(source, R.id.payment_intro, "field 'paymentIntro'");
    target.paymentIntro = finder.castView(view, R.id.payment_intro, "field 'paymentIntro'");
    view = finder.findRequiredView(source, R.id.billing_address_intro, "field 'billingAddressIntro'");
    target.billingAddressIntro = finder.castView(view, R.id.billing_address_intro, "field 'billingAddressIntro'");
    view = finder.findRequiredView(source, R.id.payment_summary, "field 'paymentSummary'");
    target.paymentSummary = finder.castView(view, R.id.payment_summary, "field 'paymentSummary'");
    view = finder.findRequiredView(source, R.id.disclaimer, "field 'disclaimer'");
    target.disclaimer = finder.castView(view, R.id.disclaimer, "field 'disclaimer'");
    // The provisional hold views have short ids, ph_label and ph_text, but full field names,
    // provisionalHoldLabel and provisionalHoldText; error text uses the long forms.
    view = finder.findRequiredView(source, R.id.ph_label, "field 'provisionalHoldLabel'");
    target.provisionalHoldLabel = finder.castView(view, R.id.ph_label, "field 'provisionalHoldLabel'");
    view = finder.findRequiredView(source, R.id.ph_text, "field 'provisionalHoldText'");
    target.provisionalHoldText = finder.castView(view, R.id.ph_text, "field 'provisionalHoldText'");
    view = finder.findRequiredView(source, R.id.l_payment_method, "field 'l_payment_method'");
    target.l_payment_method = finder.castView(view, R.id.l_payment_method, "field 'l_payment_method'");
    view = finder.findRequiredView(source, R.id.payment_message, "field 'payment_message'");
    target.payment_message = finder.castView(view, R.id.payment_message, "field 'payment_message'");
    // Here the l_ prefix sits on the id and not on the field: l_payment_fields is stored in
    // layoutPaymentFields. On the next lookup, l_payment_type_fields keeps the id as its field
    // name.
    view = finder.findRequiredView(source, R.id.l_payment_fields, "field 'layoutPaymentFields'");
    target.layoutPaymentFields = finder.castView(view, R.id.l_payment_fields, "field 'layoutPaymentFields'");
    view = finder.findRequiredView(source, R.id.l_payment_type_fields, "field 'l_payment_type_fields'");
    target.l_payment_type_fields = finder.castView(view, R.id.l_payment_type_fields, "field 'l_payment_type_fields'");
    view = finder.findRequiredView(source, R.id.l_billing_address, "field 'l_billing_address'");
    target.l_billing_address = finder.castView(view, R.id.l_billing_address, "field 'l_billing_address'");
    // Billing first and last name come as plain pairs, the l_ view then the input, with no _label
    // or _required views. The cardholder and billing address groups that follow are built
    // differently.
    view = finder.findRequiredView(source, R.id.l_billing_first_name, "field 'l_billing_first_name'");
    target.l_billing_first_name = finder.castView(view, R.id.l_billing_first_name, "field 'l_billing_first_name'");
    view = finder.findRequiredView(source, R.id.billing_first_name, "field 'billing_first_name'");
    target.billing_first_name = finder.castView(view, R.id.billing_first_name, "field 'billing_first_name'");
    view = finder.findRequiredView(source, R.id.l_billing_last_name, "field 'l_billing_last_name'");
    target.l_billing_last_name = finder.castView(view, R.id.l_billing_last_name, "field 'l_billing_last_name'");
    view = finder.findRequiredView(source, R.id.billing_last_name, "field 'billing_last_name'");
    target.billing_last_name = finder.castView(view, R.id.billing_last_name, "field 'billing_last_name'");
    // From here each billing group binds four views in a fixed order: the l_ container, the
    // _label, the _required view and then the input. Each is looked up as required, so all four
    // ids must exist in the layout or bind throws at the first one missing.
    view = finder.findRequiredView(source, R.id.l_billing_cardholder_name, "field 'l_billing_cardholder_name'");
    target.l_billing_cardholder_name = finder.castView(view, R.id.l_billing_cardholder_name, "field 'l_billing_cardholder_name'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_name_label, "field 'billing_cardholder_name_label'");
    target.billing_cardholder_name_label = finder.castView(view, R.id.billing_cardholder_name_label, "field 'billing_cardholder_name_label'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_name_required, "field 'billing_cardholder_name_required'");
    target.billing_cardholder_name_required = finder.castView(view, R.id.billing_cardholder_name_required, "field 'billing_cardholder_name_required'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_name, "field 'billing_cardholder_name'");
    target.billing_cardholder_name = finder.castView(view, R.id.billing_cardholder_name, "field 'billing_cardholder_name'");
    view = finder.findRequiredView(source, R.id.l_billing_cardholder_first_name, "field 'l_billing_cardholder_first_name'");
    target.l_billing_cardholder_first_name = finder.castView(view, R.id.l_billing_cardholder_first_name, "field 'l_billing_cardholder_first_name'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_first_name_label, "field 'billing_cardholder_first_name_label'");
    target.billing_cardholder_first_name_label = finder.castView(view, R.id.billing_cardholder_first_name_label, "field 'billing_cardholder_first_name_label'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_first_name_required, "field 'billing_cardholder_first_name_required'");
    target.billing_cardholder_first_name_required = finder.castView(view, R.id.billing_cardholder_first_name_required, "field 'billing_cardholder_first_name_required'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_first_name, "field 'billing_cardholder_first_name'");
    target.billing_cardholder_first_name = finder.castView(view, R.id.billing_cardholder_first_name, "field 'billing_cardholder_first_name'");
    view = finder.findRequiredView(source, R.id.l_billing_cardholder_last_name, "field 'l_billing_cardholder_last_name'");
    target.l_billing_cardholder_last_name = finder.castView(view, R.id.l_billing_cardholder_last_name, "field 'l_billing_cardholder_last_name'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_last_name_label, "field 'billing_cardholder_last_name_label'");
    target.billing_cardholder_last_name_label = finder.castView(view, R.id.billing_cardholder_last_name_label, "field 'billing_cardholder_last_name_label'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_last_name_required, "field 'billing_cardholder_last_name_required'");
    target.billing_cardholder_last_name_required = finder.castView(view, R.id.billing_cardholder_last_name_required, "field 'billing_cardholder_last_name_required'");
    view = finder.findRequiredView(source, R.id.billing_cardholder_last_name, "field 'billing_cardholder_last_name'");
    target.billing_cardholder_last_name = finder.castView(view, R.id.billing_cardholder_last_name, "field 'billing_cardholder_last_name'");
    view = finder.findRequiredView(source, R.id.l_billing_address_1, "field 'l_billing_address_1'");
    target.l_billing_address_1 = finder.castView(view, R.id.l_billing_address_1, "field 'l_billing_address_1'");
    view = finder.findRequiredView(source, R.id.billing_address_1_label, "field 'billing_address_1_label'");
    target.billing_address_1_label = finder.castView(view, R.id.billing_address_1_label, "field 'billing_address_1_label'");
    view = finder.findRequiredView(source, R.id.billing_address_1_required, "field 'billing_address_1_required'");
    target.billing_address_1_required = finder.castView(view, R.id.billing_address_1_required, "field 'billing_address_1_required'");
    view = finder.findRequiredView(source, R.id.billing_address_1, "field 'billing_address_1'");
    target.billing_address_1 = finder.castView(view, R.id.billing_address_1, "field 'billing_address_1'");
    view = finder.findRequiredView(source, R.id.l_billing_address_2, "field 'l_billing_address_2'");
    target.l_billing_address_2 = finder.castView(view, R.id.l_billing_address_2, "field 'l_billing_address_2'");
    view = finder.findRequiredView(source, R.id.billing_address_2_label, "field 'billing_address_2_label'");
    target.billing_address_2_label = finder.castView(view, R.id.billing_address_2_label, "field 'billing_address_2_label'");
    view = finder.findRequiredView(source, R.id.billing_address_2_required, "field 'billing_address_2_required'");
    target.billing_address_2_required = finder.castView(view, R.id.billing_address_2_required, "field 'billing_address_2_required'");
    view = finder.findRequiredView(source, R.id.billing_address_2, "field 'billing_address_2'");
    target.billing_address_2 = finder.castView(view, R.id.billing_address_2, "field 'billing_address_2'");
    view = finder.findRequiredView(source, R.id.l_billing_city, "field 'l_billing_city'");
    target.l_billing_city = finder.castView(view, R.id.l_billing_city, "field 'l_billing_city'");
    view = finder.findRequiredView(source, R.id.billing_city_label, "field 'billing_city_label'");
    target.billing_city_label = finder.castView(view, R.id.billing_city_label, "field 'billing_city_label'");
    view = finder.findRequiredView(source, R.id.billing_city_required, "field 'billing_city_required'");
    target.billing_city_required = finder.castView(view, R.id.billing_city_required, "field 'billing_city_required'");
    view = finder.findRequiredView(source, R.id.billing_city, "field 'billing_city'");
    target.billing_city = finder.castView(view, R.id.billing_city, "field 'billing_city'");
    view = finder.findRequiredView(source, R.id.l_billing_state, "field 'l_billing_state'");
    target.l_billing_state = finder.castView(view, R.id.l_billing_state, "field 'l_billing_state'");
    view = finder.findRequiredView(source, R.id.billing_state_label, "field 'billing_state_label'");
    target.billing_state_label = finder.castView(view, R.id.billing_state_label, "field 'billing_state_label'");
    view = finder.findRequiredView(source, R.id.billing_state_required, "field 'billing_state_required'");
    target.billing_state_required = finder.castView(view, R.id.billing_state_required, "field 'billing_state_required'");
    view = finder.findRequiredView(source, R.id.billing_state, "field 'billing_state'");
    target.billing_state = finder.castView(view, R.id.billing_state, "field 'billing_state'");
    view = finder.findRequiredView(source, R.id.l_billing_postal_code, "field 'l_billing_postal_code'");
    target.l_billing_postal_code = finder.castView(view, R.id.l_billing_postal_code, "field 'l_billing_postal_code'");
    view = finder.findRequiredView(source, R.id.billing_postal_code_label, "field 'billing_postal_code_label'");
    target.billing_postal_code_label = finder.castView(view, R.id.billing_postal_code_label, "field 'billing_postal_code_label'");
    view = finder.findRequiredView(source, R.id.billing_postal_code_required, "field 'billing_postal_code_required'");
    target.billing_postal_code_required = finder.castView(view, R.id.billing_postal_code_required, "field 'billing_postal_code_required'");
    view = finder.findRequiredView(source, R.id.billing_postal_code, "field 'billing_postal_code'");
    target.billing_postal_code = finder.castView(view, R.id.billing_postal_code, "field 'billing_postal_code'");
    // The billing country group binds l_, _label and _required views like the others, but its
    // fourth view is country_type, which is stored and also made clickable.
    view = finder.findRequiredView(source, R.id.l_billing_country, "field 'l_billing_country'");
    target.l_billing_country = finder.castView(view, R.id.l_billing_country, "field 'l_billing_country'");
    view = finder.findRequiredView(source, R.id.billing_country_label, "field 'billing_country_label'");
    target.billing_country_label = finder.castView(view, R.id.billing_country_label, "field 'billing_country_label'");
    view = finder.findRequiredView(source, R.id.billing_country_required, "field 'billing_country_required'");
    target.billing_country_required = finder.castView(view, R.id.billing_country_required, "field 'billing_country_required'");
    view = finder.findRequiredView(source, R.id.country_type, "field 'country_type' and method 'onClickCountryTypes'");
    target.country_type = finder.castView(view, R.id.country_type, "field 'country_type'");
    // Taps on country_type go to onClickCountryTypes with no parameters. The view itself is not
    // passed, so the handler has to reach it some other way, such as through the country_type
    // field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCountryTypes();
      }
    });
    view = finder.findRequiredView(source, R.id.l_billing_phone, "field 'l_billing_phone'");
    target.l_billing_phone = finder.castView(view, R.id.l_billing_phone, "field 'l_billing_phone'");
    view = finder.findRequiredView(source, R.id.billing_phone_label, "field 'billing_phone_label'");
    target.billing_phone_label = finder.castView(view, R.id.billing_phone_label, "field 'billing_phone_label'");
    view = finder.findRequiredView(source, R.id.billing_phone_required, "field 'billing_phone_required'");
    target.billing_phone_required = finder.castView(view, R.id.billing_phone_required, "field 'billing_phone_required'");
    view = finder.findRequiredView(source, R.id.billing_phone, "field 'billing_phone'");
    target.billing_phone = finder.castView(view, R.id.billing_phone, "field 'billing_phone'");
    // The gift card lookups are not strictly paired. gift_card_card_number and
    // gift_card_card_holder_name have no l_ view just before them, while gift_card_scv and
    // gift_card_ean do. l_gift_card_card_holder_name comes after l_card rather than next to its
    // input.
    view = finder.findRequiredView(source, R.id.l_gift_card, "field 'l_gift_card'");
    target.l_gift_card = finder.castView(view, R.id.l_gift_card, "field 'l_gift_card'");
    view = finder.findRequiredView(source, R.id.gift_card_card_number, "field 'gift_card_card_number'");
    target.gift_card_card_number = finder.castView(view, R.id.gift_card_card_number, "field 'gift_card_card_number'");
    view = finder.findRequiredView(source, R.id.l_gift_card_scv, "field 'l_gift_card_scv'");
    target.l_gift_card_scv = finder.castView(view, R.id.l_gift_card_scv, "field 'l_gift_card_scv'");
    view = finder.findRequiredView(source, R.id.gift_card_scv, "field 'gift_card_scv'");
    target.gift_card_scv = finder.castView(view, R.id.gift_card_scv, "field 'gift_card_scv'");
    view = finder.findRequiredView(source, R.id.l_gift_card_ean, "field 'l_gift_card_ean'");
    target.l_gift_card_ean = finder.castView(view, R.id.l_gift_card_ean, "field 'l_gift_card_ean'");
    view = finder.findRequiredView(source, R.id.gift_card_ean, "field 'gift_card_ean'");
    target.gift_card_ean = finder.castView(view, R.id.gift_card_ean, "field 'gift_card_ean'");
    view = finder.findRequiredView(source, R.id.gift_card_card_holder_name, "field 'gift_card_card_holder_name'");
    target.gift_card_card_holder_name = finder.castView(view, R.id.gift_card_card_holder_name, "field 'gift_card_card_holder_name'");
    view = finder.findRequiredView(source, R.id.l_card, "field 'l_card'");
    target.l_card = finder.castView(view, R.id.l_card, "field 'l_card'");
    view = finder.findRequiredView(source, R.id.l_gift_card_card_holder_name, "field 'l_gift_card_card_holder_name'");
    target.l_gift_card_card_holder_name = finder.castView(view, R.id.l_gift_card_card_holder_name, "field 'l_gift_card_card_holder_name'");
    // cardNumber and cvv are stored without any l_ wrapper before them. cardNumber comes from id
    // card_number, and cardHolderName, a few lookups on, comes from card_holder_name.
    view = finder.findRequiredView(source, R.id.card_number, "field 'cardNumber'");
    target.cardNumber = finder.castView(view, R.id.card_number, "field 'cardNumber'");
    view = finder.findRequiredView(source, R.id.cvv, "field 'cvv'");
    target.cvv = finder.castView(view, R.id.cvv, "field 'cvv'");
    // month and year both forward to setCardExpDate, so one handler answers taps on either view.
    // Each gets its own listener instance, but the debounce flag is shared, so tapping month and
    // then year in quick succession can lose the second tap.
    view = finder.findRequiredView(source, R.id.month, "field 'month' and method 'setCardExpDate'");
    target.month = finder.castView(view, R.id.month, "field 'month'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCardExpDate();
      }
    });
    // Because setCardExpDate takes no argument, it receives exactly the same call whether month or
    // year was tapped, and cannot tell the two apart from the call.
    view = finder.findRequiredView(source, R.id.year, "field 'year' and method 'setCardExpDate'");
    target.year = finder.castView(view, R.id.year, "field 'year'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setCardExpDate();
      }
    });
    view = finder.findRequiredView(source, R.id.l_cardholder_name, "field 'l_cardholder_name'");
    target.l_cardholder_name = finder.castView(view, R.id.l_cardholder_name, "field 'l_cardholder_name'");
    view = finder.findRequiredView(source, R.id.card_holder_name, "field 'cardHolderName'");
    target.cardHolderName = finder.castView(view, R.id.card_holder_name, "field 'cardHolderName'");
    view = finder.findRequiredView(source, R.id.l_cc_zipcode, "field 'l_cc_zipcode'");
    target.l_cc_zipcode = finder.castView(view, R.id.l_cc_zipcode, "field 'l_cc_zipcode'");
    view = finder.findRequiredView(source, R.id.cc_zipcode, "field 'cc_zipcode'");
    target.cc_zipcode = finder.castView(view, R.id.cc_zipcode, "field 'cc_zipcode'");
    view = finder.findRequiredView(source, R.id.l_save_payment_method, "field 'l_save_payment_method'");
    target.l_save_payment_method = finder.castView(view, R.id.l_save_payment_method, "field 'l_save_payment_method'");
    // The view with id switch_save_payment is stored as savePayment, and its description names
    // savePayment rather than the id.
    view = finder.findRequiredView(source, R.id.switch_save_payment, "field 'savePayment'");
    target.savePayment = finder.castView(view, R.id.switch_save_payment, "field 'savePayment'");
    view = finder.findRequiredView(source, R.id.l_reward_redemption, "field 'l_reward_redemption'");
    target.l_reward_redemption = finder.castView(view, R.id.l_reward_redemption, "field 'l_reward_redemption'");
    // rewardsRecyclerView is stored only. bind sets no adapter or layout manager on it, so those
    // have to come from the activity once bind has returned.
    view = finder.findRequiredView(source, R.id.rewards_recycler_view, "field 'rewardsRecyclerView'");
    target.rewardsRecyclerView = finder.castView(view, R.id.rewards_recycler_view, "field 'rewardsRecyclerView'");
    view = finder.findRequiredView(source, R.id.order_notes, "field 'order_notes'");
    target.order_notes = finder.castView(view, R.id.order_notes, "field 'order_notes'");
    // applyPromotion receives no arguments. Its button is stored before promoCode and l_promo, so
    // the order only decides which of them is left unassigned if bind fails in between.
    view = finder.findRequiredView(source, R.id.btn_apply_promotion, "field 'btn_apply_promotion' and method 'applyPromotion'");
    target.btn_apply_promotion = finder.castView(view, R.id.btn_apply_promotion, "field 'btn_apply_promotion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.applyPromotion();
      }
    });
    view = finder.findRequiredView(source, R.id.l_applied_promotions, "field 'l_applied_promotions'");
    target.l_applied_promotions = finder.castView(view, R.id.l_applied_promotions, "field 'l_applied_promotions'");
    view = finder.findRequiredView(source, R.id.promo_code, "field 'promoCode'");
    target.promoCode = finder.castView(view, R.id.promo_code, "field 'promoCode'");
    view = finder.findRequiredView(source, R.id.l_promo, "field 'l_promo'");
    target.l_promo = finder.castView(view, R.id.l_promo, "field 'l_promo'");
    view = finder.findRequiredView(source, R.id.l_gratuity, "field 'l_gratuity'");
    target.l_gratuity = finder.castView(view, R.id.l_gratuity, "field 'l_gratuity'");
    view = finder.findRequiredView(source, R.id.gratuity_label, "field 'gratuityLabel'");
    target.gratuityLabel = finder.castView(view, R.id.gratuity_label, "field 'gratuityLabel'");
    view = finder.findRequiredView(source, R.id.gratuity, "field 'gratuity'");
    target.gratuity = finder.castView(view, R.id.gratuity, "field 'gratuity'");
    view = finder.findRequiredView(source, R.id.l_tax_exempt, "field 'l_tax_exempt'");
    target.l_tax_exempt = finder.castView(view, R.id.l_tax_exempt, "field 'l_tax_exempt'");
    view = finder.findRequiredView(source, R.id.label_tax_exempt, "field 'labelTaxExempt'");
    target.labelTaxExempt = finder.castView(view, R.id.label_tax_exempt, "field 'labelTaxExempt'");
    view = finder.findRequiredView(source, R.id.tax_exempt_id, "field 'taxExemptId'");
    target.taxExemptId = finder.castView(view, R.id.tax_exempt_id, "field 'taxExemptId'");
    view = finder.findRequiredView(source, R.id.taxes_not_included, "field 'taxes_not_included'");
    target.taxes_not_included = finder.castView(view, R.id.taxes_not_included, "field 'taxes_not_included'");
    // The l_ prefix goes the other way here: id tax_itemization is stored in l_tax_itemization,
    // and an error names field 'l_tax_itemization'.
    view = finder.findRequiredView(source, R.id.tax_itemization, "field 'l_tax_itemization'");
    target.l_tax_itemization = finder.castView(view, R.id.tax_itemization, "field 'l_tax_itemization'");
    // btn_apply_referral calls applyReferral. It shares one debounce flag with every other button
    // here, so a promotion tap and a referral tap within one debounce window yield only the first
    // call.
    view = finder.findRequiredView(source, R.id.btn_apply_referral, "field 'btn_apply_referral' and method 'applyReferral'");
    target.btn_apply_referral = finder.castView(view, R.id.btn_apply_referral, "field 'btn_apply_referral'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.applyReferral();
      }
    });
    view = finder.findRequiredView(source, R.id.l_referral_code, "field 'l_referral_code'");
    target.l_referral_code = finder.castView(view, R.id.l_referral_code, "field 'l_referral_code'");
    view = finder.findRequiredView(source, R.id.referral_code, "field 'referralCode'");
    target.referralCode = finder.castView(view, R.id.referral_code, "field 'referralCode'");
    // paymentMethod, from id payment_method, is stored and clickable. It is a different view from
    // l_payment_method and payment_message, bound earlier, which get no listener.
    view = finder.findRequiredView(source, R.id.payment_method, "field 'paymentMethod' and method 'onPaymentMethodClick'");
    target.paymentMethod = finder.castView(view, R.id.payment_method, "field 'paymentMethod'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPaymentMethodClick();
      }
    });
    view = finder.findRequiredView(source, R.id.l_amount, "field 'l_amount'");
    target.l_amount = finder.castView(view, R.id.l_amount, "field 'l_amount'");
    view = finder.findRequiredView(source, R.id.amount, "field 'amount'");
    target.amount = finder.castView(view, R.id.amount, "field 'amount'");
    view = finder.findRequiredView(source, R.id.amount_remaining_balance, "field 'amount_remaining_balance'");
    target.amount_remaining_balance = finder.castView(view, R.id.amount_remaining_balance, "field 'amount_remaining_balance'");
    // onApplyPaymentClick is reached from btn_apply_payment, bound right after the amount and
    // amount_remaining_balance views. Only the button has a listener; the amount views are stored
    // only.
    view = finder.findRequiredView(source, R.id.btn_apply_payment, "field 'btn_apply_payment' and method 'onApplyPaymentClick'");
    target.btn_apply_payment = finder.castView(view, R.id.btn_apply_payment, "field 'btn_apply_payment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplyPaymentClick();
      }
    });
    // The next three lookups form one group: a container, a card number view, and
    // btn_view_balance, whose taps call onViewBalanceClick. Only the button gets a listener.
    view = finder.findRequiredView(source, R.id.l_acculynk, "field 'l_acculynk'");
    target.l_acculynk = finder.castView(view, R.id.l_acculynk, "field 'l_acculynk'");
    view = finder.findRequiredView(source, R.id.acculynk_card_number, "field 'acculynk_card_number'");
    target.acculynk_card_number = finder.castView(view, R.id.acculynk_card_number, "field 'acculynk_card_number'");
    view = finder.findRequiredView(source, R.id.btn_view_balance, "field 'btn_view_balance' and method 'onViewBalanceClick'");
    target.btn_view_balance = finder.castView(view, R.id.btn_view_balance, "field 'btn_view_balance'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewBalanceClick();
      }
    });
    // step_review_order is stored only, while order_details right after it is clickable and
    // forwards to orderDetails.
    view = finder.findRequiredView(source, R.id.step_review_order, "field 'step_review_order'");
    target.step_review_order = finder.castView(view, R.id.step_review_order, "field 'step_review_order'");
    view = finder.findRequiredView(source, R.id.order_details, "field 'order_details' and method 'orderDetails'");
    target.order_details = finder.castView(view, R.id.order_details, "field 'order_details'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.orderDetails();
      }
    });
    view = finder.findRequiredView(source, R.id.step_summary, "field 'step_summary'");
    target.step_summary = finder.castView(view, R.id.step_summary, "field 'step_summary'");
    // The summary labels and totals are stored only. bind writes no text into them, so their
    // content is set by the activity after bind.
    view = finder.findRequiredView(source, R.id.estimated_total_label, "field 'estimatedTotalLabel'");
    target.estimatedTotalLabel = finder.castView(view, R.id.estimated_total_label, "field 'estimatedTotalLabel'");
    view = finder.findRequiredView(source, R.id.estimated_total, "field 'estimatedTotal'");
    target.estimatedTotal = finder.castView(view, R.id.estimated_total, "field 'estimatedTotal'");
    view = finder.findRequiredView(source, R.id.item_total, "field 'itemTotal'");
    target.itemTotal = finder.castView(view, R.id.item_total, "field 'itemTotal'");
    // l_fee and l_discount are bound alone, and no views inside them get fields here, so anything
    // shown within them has to be reached through those containers.
    view = finder.findRequiredView(source, R.id.l_fee, "field 'l_fee'");
    target.l_fee = finder.castView(view, R.id.l_fee, "field 'l_fee'");
    view = finder.findRequiredView(source, R.id.l_discount, "field 'l_discount'");
    target.l_discount = finder.castView(view, R.id.l_discount, "field 'l_discount'");
    view = finder.findRequiredView(source, R.id.l_authorized_amount, "field 'l_authorized_amount'");
    target.l_authorized_amount = finder.castView(view, R.id.l_authorized_amount, "field 'l_authorized_amount'");
    view = finder.findRequiredView(source, R.id.authorized_amount, "field 'authorized_amount'");
    target.authorized_amount = finder.castView(view, R.id.authorized_amount, "field 'authorized_amount'");
    // The button stored as btn_place_order forwards to onCheckoutClick, not to a method named
    // after the field. onContinueClick on btn_continue is a separate handler, so the two buttons
    // run different methods.
    view = finder.findRequiredView(source, R.id.btn_place_order, "field 'btn_place_order' and method 'onCheckoutClick'");
    target.btn_place_order = finder.castView(view, R.id.btn_place_order, "field 'btn_place_order'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckoutClick();
      }
    });
    // address_book is stored and forwards taps to viewAddressBook. It is a separate view, with a
    // separate handler, from selected_address_book further on.
    view = finder.findRequiredView(source, R.id.address_book, "field 'address_book' and method 'viewAddressBook'");
    target.address_book = finder.castView(view, R.id.address_book, "field 'address_book'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewAddressBook();
      }
    });
    // The selected_lbl_ views are stored only. Nothing here fills them, so their text comes from
    // the activity.
    view = finder.findRequiredView(source, R.id.selected_lbl_address_1, "field 'selected_lbl_address_1'");
    target.selected_lbl_address_1 = finder.castView(view, R.id.selected_lbl_address_1, "field 'selected_lbl_address_1'");
    view = finder.findRequiredView(source, R.id.selected_lbl_address_2, "field 'selected_lbl_address_2'");
    target.selected_lbl_address_2 = finder.castView(view, R.id.selected_lbl_address_2, "field 'selected_lbl_address_2'");
    view = finder.findRequiredView(source, R.id.selected_lbl_state, "field 'selected_lbl_state'");
    target.selected_lbl_state = finder.castView(view, R.id.selected_lbl_state, "field 'selected_lbl_state'");
    view = finder.findRequiredView(source, R.id.selected_lbl_city, "field 'selected_lbl_city'");
    target.selected_lbl_city = finder.castView(view, R.id.selected_lbl_city, "field 'selected_lbl_city'");
    view = finder.findRequiredView(source, R.id.selected_lbl_zipcode, "field 'selected_lbl_zipcode'");
    target.selected_lbl_zipcode = finder.castView(view, R.id.selected_lbl_zipcode, "field 'selected_lbl_zipcode'");
    view = finder.findRequiredView(source, R.id.selected_lbl_phone, "field 'selected_lbl_phone'");
    target.selected_lbl_phone = finder.castView(view, R.id.selected_lbl_phone, "field 'selected_lbl_phone'");
    // selected_address_book closes the field bindings; its taps go to viewAddressSelectedBook.
    view = finder.findRequiredView(source, R.id.selected_address_book, "field 'selected_address_book' and method 'viewAddressSelectedBook'");
    target.selected_address_book = finder.castView(view, R.id.selected_address_book, "field 'selected_address_book'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewAddressSelectedBook();
      }
    });
    // From here on, views are looked up only to attach handlers. No field receives them and
    // castView is skipped, so their class is never checked, and unbind has nothing of theirs to
    // clear.
    view = finder.findRequiredView(source, R.id.add_instructions, "method 'addInstructions'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addInstructions();
      }
    });
    // edit_order_notes is looked up only to call editOrderNotes. No field keeps the view, so the
    // activity can reach it only through another lookup.
    view = finder.findRequiredView(source, R.id.edit_order_notes, "method 'editOrderNotes'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editOrderNotes();
      }
    });
    // cardscannerbtnpay forwards to getCardScanInfo. doClick is void, so any value that method
    // returns is dropped.
    view = finder.findRequiredView(source, R.id.cardscannerbtnpay, "method 'getCardScanInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getCardScanInfo();
      }
    });
    // These last lookups are still required. If edit_gratuity is missing, bind throws with method
    // 'editGratuity' in the message after every field has already been assigned, and
    // edit_tax_exempt and edit_reward_redemption then get no listener.
    view = finder.findRequiredView(source, R.id.edit_gratuity, "method 'editGratuity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editGratuity();
      }
    });
    // edit_tax_exempt forwards to editTaxExempt. It is a different view from l_tax_exempt,
    // labelTaxExempt and taxExemptId, bound earlier, none of which gets a listener.
    view = finder.findRequiredView(source, R.id.edit_tax_exempt, "method 'editTaxExempt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editTaxExempt();
      }
    });
    // edit_reward_redemption is the final lookup, so bind completes only once every listed id has
    // been found under source.
    view = finder.findRequiredView(source, R.id.edit_reward_redemption, "method 'editRewardRedemption'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.editRewardRedemption();
      }
    });
  }

  /**
   * Clears each field that bind assigned, in the same order, leaving the activity without
   * references to these views. It removes no listeners: the views keep them, along with the target
   * they capture. A tap delivered after unbind still calls the activity's handler, which then sees
   * null fields.
   */
  @Override
  public void unbind(T target) {
    // There is no check on whether bind finished. If bind threw partway, these lines still only
    // write null, including to fields that bind never reached.
    target.rootView = null;
    target.toolbar = null;
    target.toolbar_title = null;
    target.store_name = null;
    target.step_one = null;
    target.radio_fulfillment_types = null;
    target.fulfillment_directions = null;
    target.radio_slot_selection = null;
    target.slot_selection_instructions = null;
    target.step_two = null;
    target.full_name = null;
    target.l_phone = null;
    target.phone = null;
    target.l_email = null;
    target.email = null;
    target.l_address = null;
    target.l_address1 = null;
    target.address1_label = null;
    target.address1 = null;
    target.l_address2 = null;
    target.address2_label = null;
    target.address2 = null;
    target.l_state = null;
    target.state_label = null;
    target.state = null;
    target.l_city = null;
    target.city_label = null;
    target.city = null;
    target.l_zipcode = null;
    target.zipcode_label = null;
    target.zipcode_required = null;
    target.zipcode = null;
    target.l_country = null;
    target.country_label = null;
    target.country = null;
    target.safe_place = null;
    target.l_bagging_types = null;
    target.baggingTypesSelect = null;
    target.instructions = null;
    target.l_location = null;
    target.titleDropOffLocation = null;
    target.drop_off_location = null;
    target.l_slots = null;
    target.warnings = null;
    target.order_warnings = null;
    target.slots = null;
    target.labelDeliveryAreas = null;
    target.textDeliveryAreas = null;
    target.l_shipments_rates = null;
    target.step_shipments = null;
    target.radio_shipments_rates = null;
    target.shipping_rates_error = null;
    target.step_payment = null;
    target.btn_continue = null;
    target.l_payment_types = null;
    target.remaining_balance = null;
    target.l_authorized = null;
    target.l_authorized_payments = null;
    target.radio_payment_types = null;
    target.paymentCheckout = null;
    target.paymentIntro = null;
    target.billingAddressIntro = null;
    target.paymentSummary = null;
    target.disclaimer = null;
    target.provisionalHoldLabel = null;
    target.provisionalHoldText = null;
    target.l_payment_method = null;
    target.payment_message = null;
    target.layoutPaymentFields = null;
    target.l_payment_type_fields = null;
    target.l_billing_address = null;
    target.l_billing_first_name = null;
    target.billing_first_name = null;
    target.l_billing_last_name = null;
    target.billing_last_name = null;
    target.l_billing_cardholder_name = null;
    target.billing_cardholder_name_label = null;
    target.billing_cardholder_name_required = null;
    target.billing_cardholder_name = null;
    target.l_billing_cardholder_first_name = null;
    target.billing_cardholder_first_name_label = null;
    target.billing_cardholder_first_name_required = null;
    target.billing_cardholder_first_name = null;
    target.l_billing_cardholder_last_name = null;
    target.billing_cardholder_last_name_label = null;
    target.billing_cardholder_last_name_required = null;
    target.billing_cardholder_last_name = null;
    target.l_billing_address_1 = null;
    target.billing_address_1_label = null;
    target.billing_address_1_required = null;
    target.billing_address_1 = null;
    target.l_billing_address_2 = null;
    target.billing_address_2_label = null;
    target.billing_address_2_required = null;
    target.billing_address_2 = null;
    target.l_billing_city = null;
    target.billing_city_label = null;
    target.billing_city_required = null;
    target.billing_city = null;
    target.l_billing_state = null;
    target.billing_state_label = null;
    target.billing_state_required = null;
    target.billing_state = null;
    target.l_billing_postal_code = null;
    target.billing_postal_code_label = null;
    target.billing_postal_code_required = null;
    target.billing_postal_code = null;
    target.l_billing_country = null;
    target.billing_country_label = null;
    target.billing_country_required = null;
    // country_type is cleared here like any field, while its onClickCountryTypes listener stays
    // attached to the view.
    target.country_type = null;
    target.l_billing_phone = null;
    target.billing_phone_label = null;
    target.billing_phone_required = null;
    target.billing_phone = null;
    target.l_gift_card = null;
    target.gift_card_card_number = null;
    target.l_gift_card_scv = null;
    target.gift_card_scv = null;
    target.l_gift_card_ean = null;
    target.gift_card_ean = null;
    target.gift_card_card_holder_name = null;
    target.l_card = null;
    target.l_gift_card_card_holder_name = null;
    target.cardNumber = null;
    target.cvv = null;
    // month and year are both cleared, but their two setCardExpDate listeners remain on the views.
    target.month = null;
    target.year = null;
    target.l_cardholder_name = null;
    target.cardHolderName = null;
    target.l_cc_zipcode = null;
    target.cc_zipcode = null;
    target.l_save_payment_method = null;
    target.savePayment = null;
    target.l_reward_redemption = null;
    target.rewardsRecyclerView = null;
    target.order_notes = null;
    target.btn_apply_promotion = null;
    target.l_applied_promotions = null;
    target.promoCode = null;
    target.l_promo = null;
    target.l_gratuity = null;
    target.gratuityLabel = null;
    target.gratuity = null;
    target.l_tax_exempt = null;
    target.labelTaxExempt = null;
    target.taxExemptId = null;
    target.taxes_not_included = null;
    target.l_tax_itemization = null;
    target.btn_apply_referral = null;
    target.l_referral_code = null;
    target.referralCode = null;
    target.paymentMethod = null;
    target.l_amount = null;
    target.amount = null;
    target.amount_remaining_balance = null;
    target.btn_apply_payment = null;
    target.l_acculynk = null;
    target.acculynk_card_number = null;
    target.btn_view_balance = null;
    target.step_review_order = null;
    target.order_details = null;
    target.step_summary = null;
    target.estimatedTotalLabel = null;
    target.estimatedTotal = null;
    target.itemTotal = null;
    target.l_fee = null;
    target.l_discount = null;
    target.l_authorized_amount = null;
    target.authorized_amount = null;
    target.btn_place_order = null;
    target.address_book = null;
    target.selected_lbl_address_1 = null;
    target.selected_lbl_address_2 = null;
    target.selected_lbl_state = null;
    target.selected_lbl_city = null;
    target.selected_lbl_zipcode = null;
    target.selected_lbl_phone = null;
    // selected_address_book is the last field cleared. Views bound only for their handlers, such
    // as add_instructions or edit_reward_redemption, have no field and so nothing to clear here.
    target.selected_address_book = null;
  }
}
