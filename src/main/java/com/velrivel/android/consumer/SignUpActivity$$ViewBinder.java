/*
 * Connects the sign-up screen's layout to SignUpActivity. bind looks up each required view by
 * resource id, casts it to the field's widget type and stores it on the activity. For clickable
 * views it also attaches a debounced listener that calls an activity method. The Finder throws on
 * a missing id or a wrong widget type, and because assignments run in a fixed order, fields set
 * before the failure stay set; the quoted strings only label those errors. unbind clears the
 * fields bind set, so bind must run before the activity uses them.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

// ButterKnife resolves this binder by the "$$ViewBinder" class name.
public class SignUpActivity$$ViewBinder<T extends SignUpActivity> implements ButterKnife.ViewBinder<T> {
	/**
	 * target is final so the anonymous click listeners below can capture it and call back into the
	 * activity long after bind has returned.
	 */
	@Override
	public void bind (ButterKnife.Finder finder, final T target, Object source) {
		// Holds each view that needs both a field and a click listener, so the same found view can
		// take the listener after the cast stores it; reassigned for every such view.
		View view;
		// Plain field binding: findRequiredView fails with the label "field 'toolbar'" if the id
		// is absent, and castView fails with the same label if the view is not a Toolbar.
		target.toolbar = (Toolbar) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.toolbar, "field 'toolbar'"), com.velrivel.android.consumer.R.id.toolbar, "field 'toolbar'");
		target.toolbar_title = (TextView) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.toolbar_title, "field 'toolbar_title'"), com.velrivel.android.consumer.R.id.toolbar_title, "field 'toolbar_title'");
		// The label names both the field and the method because this single lookup serves both;
		// the same view object receives the cast and then the listener.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.sign_up, "field 'signUp' and method 'signUp'");
		target.signUp = (Button) finder.castView(view, com.velrivel.android.consumer.R.id.sign_up, "field 'signUp'");
		// DebouncingOnClickListener passes a click to doClick only while a flag shared by all such
		// listeners is set, clears it, and posts its re-enable to the view; a second tap on any
		// bound view before that post runs is dropped.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.signUp();
			}
		});
		// The logo and the name view below both route to hideKeyboardOnLogoClick, so tapping
		// either one runs the same activity method.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.logo, "field 'logo' and method 'hideKeyboardOnLogoClick'");
		target.logo = (ImageView) finder.castView(view, com.velrivel.android.consumer.R.id.logo, "field 'logo'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.hideKeyboardOnLogoClick();
			}
		});
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.name, "field 'name' and method 'hideKeyboardOnLogoClick'");
		target.name = (TextView) finder.castView(view, com.velrivel.android.consumer.R.id.name, "field 'name'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.hideKeyboardOnLogoClick();
			}
		});
		// terms and privacy call showTerms and showPrivacy; prePrivacy between them gets no
		// listener.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.terms, "field 'terms' and method 'showTerms'");
		target.terms = (TextView) finder.castView(view, com.velrivel.android.consumer.R.id.terms, "field 'terms'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.showTerms();
			}
		});
		// With no listener needed, findRequiredView is called inline inside castView and the view
		// is not kept in the local variable.
		target.prePrivacy = (TextView) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.pre_privacy, "field 'prePrivacy'"), com.velrivel.android.consumer.R.id.pre_privacy, "field 'prePrivacy'");
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.privacy, "field 'privacy' and method 'showPrivacy'");
		target.privacy = (TextView) finder.castView(view, com.velrivel.android.consumer.R.id.privacy, "field 'privacy'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.showPrivacy();
			}
		});
		// sign_in calls singIn as spelled on the activity; the l_sign_in view bound at the end of
		// this method calls the same method.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.sign_in, "field 'sign_in' and method 'singIn'");
		target.sign_in = (TextView) finder.castView(view, com.velrivel.android.consumer.R.id.sign_in, "field 'sign_in'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.singIn();
			}
		});
		// The storeSelection field and its handler share a name; clicking this text input runs
		// storeSelection() on the activity.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.store_selection, "field 'storeSelection' and method 'storeSelection'");
		target.storeSelection = (TextInputEditText) finder.castView(view, com.velrivel.android.consumer.R.id.store_selection, "field 'storeSelection'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.storeSelection();
			}
		});
		// From here the text inputs are paired with their TextInputLayout wrappers, each looked up
		// separately, so both ids must exist in the layout or binding stops at the missing one.
		target.firstname = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.firstname, "field 'firstname'"), com.velrivel.android.consumer.R.id.firstname, "field 'firstname'");
		target.input_layout_firstname = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_firstname, "field 'input_layout_firstname'"), com.velrivel.android.consumer.R.id.input_layout_firstname, "field 'input_layout_firstname'");
		target.lastname = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.lastname, "field 'lastname'"), com.velrivel.android.consumer.R.id.lastname, "field 'lastname'");
		target.input_layout_lastname = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_lastname, "field 'input_layout_lastname'"), com.velrivel.android.consumer.R.id.input_layout_lastname, "field 'input_layout_lastname'");
		// The email field is bound from the header_email id, not an id named after the field, so
		// search by id when tracing this field to the layout.
		target.email = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.header_email, "field 'email'"), com.velrivel.android.consumer.R.id.header_email, "field 'email'");
		target.input_layout_email = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_email, "field 'input_layout_email'"), com.velrivel.android.consumer.R.id.input_layout_email, "field 'input_layout_email'");
		target.password = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.password, "field 'password'"), com.velrivel.android.consumer.R.id.password, "field 'password'");
		target.input_layout_password = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_password, "field 'input_layout_password'"), com.velrivel.android.consumer.R.id.input_layout_password, "field 'input_layout_password'");
		// l_address is bound as a LinearLayout, unlike the TextInputLayout wrappers around it, so
		// the cast fails if the layout changes its widget type.
		target.l_address = (LinearLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.l_address, "field 'l_address'"), com.velrivel.android.consumer.R.id.l_address, "field 'l_address'");
		target.address1 = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.address_1, "field 'address1'"), com.velrivel.android.consumer.R.id.address_1, "field 'address1'");
		target.input_layout_address_1 = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_address_1, "field 'input_layout_address_1'"), com.velrivel.android.consumer.R.id.input_layout_address_1, "field 'input_layout_address_1'");
		target.address2 = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.address_2, "field 'address2'"), com.velrivel.android.consumer.R.id.address_2, "field 'address2'");
		target.input_layout_address_2 = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_address_2, "field 'input_layout_address_2'"), com.velrivel.android.consumer.R.id.input_layout_address_2, "field 'input_layout_address_2'");
		target.addressCity = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.address_city, "field 'addressCity'"), com.velrivel.android.consumer.R.id.address_city, "field 'addressCity'");
		target.input_layout_city = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_city, "field 'input_layout_city'"), com.velrivel.android.consumer.R.id.input_layout_city, "field 'input_layout_city'");
		// addressState is the only address input with a click handler; tapping it calls
		// stateSelection on the activity.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.address_state, "field 'addressState' and method 'stateSelection'");
		target.addressState = (TextInputEditText) finder.castView(view, com.velrivel.android.consumer.R.id.address_state, "field 'addressState'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.stateSelection();
			}
		});
		// addressRegion and addressZipCode are bound without listeners; among the address inputs
		// only addressState reacts to clicks.
		target.addressRegion = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.address_region, "field 'addressRegion'"), com.velrivel.android.consumer.R.id.address_region, "field 'addressRegion'");
		target.addressZipCode = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.address_zip_code, "field 'addressZipCode'"), com.velrivel.android.consumer.R.id.address_zip_code, "field 'addressZipCode'");
		target.input_layout_zip_code = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_zip_code, "field 'input_layout_zip_code'"), com.velrivel.android.consumer.R.id.input_layout_zip_code, "field 'input_layout_zip_code'");
		// l_address_state and l_address_region use ids matching their field names, while l_phone
		// below is read from input_layout_phone.
		target.l_address_state = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.l_address_state, "field 'l_address_state'"), com.velrivel.android.consumer.R.id.l_address_state, "field 'l_address_state'");
		target.l_address_region = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.l_address_region, "field 'l_address_region'"), com.velrivel.android.consumer.R.id.l_address_region, "field 'l_address_region'");
		target.l_phone = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_phone, "field 'l_phone'"), com.velrivel.android.consumer.R.id.input_layout_phone, "field 'l_phone'");
		target.phone = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.phone, "field 'phone'"), com.velrivel.android.consumer.R.id.phone, "field 'phone'");
		target.storeCard = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.store_card, "field 'storeCard'"), com.velrivel.android.consumer.R.id.store_card, "field 'storeCard'");
		target.inputLayoutStoreCard = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_store_card, "field 'inputLayoutStoreCard'"), com.velrivel.android.consumer.R.id.input_layout_store_card, "field 'inputLayoutStoreCard'");
		target.storeCardPin = (TextInputEditText) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.store_card_pin, "field 'storeCardPin'"), com.velrivel.android.consumer.R.id.store_card_pin, "field 'storeCardPin'");
		// l_store_card_pin likewise reads input_layout_store_card_pin; field and id names differ,
		// so a renamed id must be matched here.
		target.l_store_card_pin = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_store_card_pin, "field 'l_store_card_pin'"), com.velrivel.android.consumer.R.id.input_layout_store_card_pin, "field 'l_store_card_pin'");
		// cardInstructions and cardCopy are plain TextViews with no handlers attached.
		target.cardInstructions = (TextView) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.card_instructions, "field 'cardInstructions'"), com.velrivel.android.consumer.R.id.card_instructions, "field 'cardInstructions'");
		target.cardCopy = (TextView) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.card_copy, "field 'cardCopy'"), com.velrivel.android.consumer.R.id.card_copy, "field 'cardCopy'");
		target.l_request_new_card = (LinearLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.l_request_new_card, "field 'l_request_new_card'"), com.velrivel.android.consumer.R.id.l_request_new_card, "field 'l_request_new_card'");
		// requestNewCard is bound as a CheckBox; castView fails with its label if the layout
		// places another widget type at that id.
		target.requestNewCard = (CheckBox) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.request_new_card, "field 'requestNewCard'"), com.velrivel.android.consumer.R.id.request_new_card, "field 'requestNewCard'");
		target.layoutStoreCard = (LinearLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.layout_store_card, "field 'layoutStoreCard'"), com.velrivel.android.consumer.R.id.layout_store_card, "field 'layoutStoreCard'");
		// storeId uses a camel-case resource id, R.id.storeId, unlike the snake-case ids around
		// it.
		target.storeId = (TextView) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.storeId, "field 'storeId'"), com.velrivel.android.consumer.R.id.storeId, "field 'storeId'");
		target.pass_instructions = (TextView) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.pass_instructions, "field 'pass_instructions'"), com.velrivel.android.consumer.R.id.pass_instructions, "field 'pass_instructions'");
		target.l_user_custom_attributes = (LinearLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.l_user_custom_attributes, "field 'l_user_custom_attributes'"), com.velrivel.android.consumer.R.id.l_user_custom_attributes, "field 'l_user_custom_attributes'");
		target.l_store_selection = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_store_selection, "field 'l_store_selection'"), com.velrivel.android.consumer.R.id.input_layout_store_selection, "field 'l_store_selection'");
		target.oauth_layout = (LinearLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.oauth_layout, "field 'oauth_layout'"), com.velrivel.android.consumer.R.id.oauth_layout, "field 'oauth_layout'");
		// Each of the four buttons from here on gets its own listener calling a separate activity
		// method.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.signup_level_up, "field 'signup_level_up' and method 'signupLevelUp'");
		target.signup_level_up = (Button) finder.castView(view, com.velrivel.android.consumer.R.id.signup_level_up, "field 'signup_level_up'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.signupLevelUp();
			}
		});
		// signupGoogle and signupFacebook share their names with the activity methods they call.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.signup_google, "field 'signupGoogle' and method 'signupGoogle'");
		target.signupGoogle = (Button) finder.castView(view, com.velrivel.android.consumer.R.id.signup_google, "field 'signupGoogle'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.signupGoogle();
			}
		});
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.signup_facebook, "field 'signupFacebook' and method 'signupFacebook'");
		target.signupFacebook = (Button) finder.castView(view, com.velrivel.android.consumer.R.id.signup_facebook, "field 'signupFacebook'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.signupFacebook();
			}
		});
		// This sign-up button invokes signinSmRetail, the method name the activity declares.
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.signup_sm_retail, "field 'signupSmRetail' and method 'signinSmRetail'");
		target.signupSmRetail = (Button) finder.castView(view, com.velrivel.android.consumer.R.id.signup_sm_retail, "field 'signupSmRetail'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.signinSmRetail();
			}
		});
		// The referral pair is bound wrapper first, then input, the reverse of the earlier pairs
		// such as firstname and storeCard.
		target.inputLayoutReferralCode = (TextInputLayout) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.input_layout_referral_code, "field 'inputLayoutReferralCode'"), com.velrivel.android.consumer.R.id.input_layout_referral_code, "field 'inputLayoutReferralCode'");
		target.referralCode = (TextView) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.referral_code, "field 'referralCode'"), com.velrivel.android.consumer.R.id.referral_code, "field 'referralCode'");
		// userTitles is bound as a RadioGroup; bind attaches no listener to it.
		target.userTitles = (RadioGroup) finder.castView(finder.findRequiredView(source, com.velrivel.android.consumer.R.id.userTitles, "field 'userTitles'"), com.velrivel.android.consumer.R.id.userTitles, "field 'userTitles'");
		// l_sign_in gets a listener but no field: only the method is bound, so unbind has nothing
		// to clear for it, and a missing id fails with the label "method 'singIn'".
		view = finder.findRequiredView(source, com.velrivel.android.consumer.R.id.l_sign_in, "method 'singIn'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick (View v) {
				target.singIn();
			}
		});
	}

	/**
	 * Clears each field bind assigned, in the same order, so the activity stops holding these
	 * views; listeners attached in bind stay on the views themselves.
	 */
	@Override
	public void unbind (T activity) {
		activity.toolbar = null;
		activity.toolbar_title = null;
		activity.signUp = null;
		activity.logo = null;
		activity.name = null;
		activity.terms = null;
		activity.prePrivacy = null;
		activity.privacy = null;
		activity.sign_in = null;
		activity.storeSelection = null;
		activity.firstname = null;
		activity.input_layout_firstname = null;
		activity.lastname = null;
		activity.input_layout_lastname = null;
		activity.email = null;
		activity.input_layout_email = null;
		activity.password = null;
		activity.input_layout_password = null;
		activity.l_address = null;
		activity.address1 = null;
		activity.input_layout_address_1 = null;
		activity.address2 = null;
		activity.input_layout_address_2 = null;
		activity.addressCity = null;
		activity.input_layout_city = null;
		activity.addressState = null;
		activity.addressRegion = null;
		activity.addressZipCode = null;
		activity.input_layout_zip_code = null;
		activity.l_address_state = null;
		activity.l_address_region = null;
		activity.l_phone = null;
		activity.phone = null;
		activity.storeCard = null;
		activity.inputLayoutStoreCard = null;
		activity.storeCardPin = null;
		activity.l_store_card_pin = null;
		activity.cardInstructions = null;
		activity.cardCopy = null;
		activity.l_request_new_card = null;
		activity.requestNewCard = null;
		activity.layoutStoreCard = null;
		activity.storeId = null;
		activity.pass_instructions = null;
		activity.l_user_custom_attributes = null;
		activity.l_store_selection = null;
		activity.oauth_layout = null;
		activity.signup_level_up = null;
		activity.signupGoogle = null;
		activity.signupFacebook = null;
		activity.signupSmRetail = null;
		activity.inputLayoutReferralCode = null;
		activity.referralCode = null;
		// userTitles is the last field bind sets; any field added to bind needs a matching line
		// here.
		activity.userTitles = null;
	}
}
