/*
 * Connects OrderActivity's bound fields to the views of its layout and routes click events on five
 * of those views to its handler methods. bind() looks up every required view by id, casts it to
 * the field's type and stores it, and for clickable views also attaches a listener that calls the
 * matching method on the activity. unbind() reverses only the field assignments. bind must run
 * once the layout is inflated, and unbind when the activity is torn down.
 */
package com.velrivel.android.consumer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class OrderActivity$$ViewBinder<T extends OrderActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup uses Butter Knife's findRequiredView, which fails with an exception built from
     * the quoted description when the id is absent, so every id below must exist in the inflated
     * layout. castView then casts the view to the declared field type, so a layout view of a
     * different class also fails here rather than later.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each setOnClickListener call has to follow its
        // own findRequiredView before the next lookup overwrites the variable.
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbar_title'");
        target.toolbar_title = finder.castView(view, R.id.toolbar_title, "field 'toolbar_title'");
        view = finder.findRequiredView(source, R.id.l_order_qr_code, "field 'l_order_qr_code'");
        target.l_order_qr_code = finder.castView(view, R.id.l_order_qr_code, "field 'l_order_qr_code'");
        view = finder.findRequiredView(source, R.id.pricing_desc, "field 'pricing_desc'");
        target.pricing_desc = finder.castView(view, R.id.pricing_desc, "field 'pricing_desc'");
        view = finder.findRequiredView(source, R.id.status, "field 'status'");
        target.status = finder.castView(view, R.id.status, "field 'status'");
        view = finder.findRequiredView(source, R.id.details, "field 'details'");
        target.details = finder.castView(view, R.id.details, "field 'details'");
        view = finder.findRequiredView(source, R.id.edit_details, "field 'edit_details' and method 'editDetails'");
        target.edit_details = finder.castView(view, R.id.edit_details, "field 'edit_details'");
        // The debouncing listener drops rapid repeat taps so editDetails runs once per burst;
        // target is declared final so the anonymous class can capture it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.editDetails();
            }
        });
        view = finder.findRequiredView(source, R.id.l_order_details, "field 'l_order_details'");
        target.l_order_details = finder.castView(view, R.id.l_order_details, "field 'l_order_details'");
        view = finder.findRequiredView(source, R.id.order_notes, "field 'order_notes'");
        target.order_notes = finder.castView(view, R.id.order_notes, "field 'order_notes'");
        view = finder.findRequiredView(source, R.id.edit_order_notes, "field 'edit_order_notes' and method 'editOrderNotes'");
        target.edit_order_notes = finder.castView(view, R.id.edit_order_notes, "field 'edit_order_notes'");
        // Taps on the order-notes edit button open the notes dialog through editOrderNotes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.editOrderNotes();
            }
        });
        view = finder.findRequiredView(source, R.id.remaining_balance, "field 'remaining_balance'");
        target.remaining_balance = finder.castView(view, R.id.remaining_balance, "field 'remaining_balance'");
        view = finder.findRequiredView(source, R.id.l_authorized_payments, "field 'l_authorized_payments'");
        target.l_authorized_payments = finder.castView(view, R.id.l_authorized_payments, "field 'l_authorized_payments'");
        view = finder.findRequiredView(source, R.id.payment_status, "field 'payment_status'");
        target.payment_status = finder.castView(view, R.id.payment_status, "field 'payment_status'");
        view = finder.findRequiredView(source, R.id.btn_add_payment_info, "field 'btn_add_payment_info' and method 'onClickAddPaymentInfo'");
        target.btn_add_payment_info = finder.castView(view, R.id.btn_add_payment_info, "field 'btn_add_payment_info'");
        // The add-payment button goes through onClickAddPaymentInfo, which only forwards to
        // addPaymentInfo.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.onClickAddPaymentInfo();
            }
        });
        view = finder.findRequiredView(source, R.id.item_total, "field 'item_total'");
        target.item_total = finder.castView(view, R.id.item_total, "field 'item_total'");
        view = finder.findRequiredView(source, R.id.estimated_total_label, "field 'estimated_total_label'");
        target.estimated_total_label = finder.castView(view, R.id.estimated_total_label, "field 'estimated_total_label'");
        view = finder.findRequiredView(source, R.id.estimated_total, "field 'estimated_total'");
        target.estimated_total = finder.castView(view, R.id.estimated_total, "field 'estimated_total'");
        view = finder.findRequiredView(source, R.id.layout_totals, "field 'layout_totals'");
        target.layout_totals = finder.castView(view, R.id.layout_totals, "field 'layout_totals'");
        view = finder.findRequiredView(source, R.id.taxes_not_included, "field 'taxes_not_included'");
        target.taxes_not_included = finder.castView(view, R.id.taxes_not_included, "field 'taxes_not_included'");
        view = finder.findRequiredView(source, R.id.content_order_scroll_view, "field 'content_order_scroll_view'");
        target.content_order_scroll_view = finder.castView(view, R.id.content_order_scroll_view, "field 'content_order_scroll_view'");
        view = finder.findRequiredView(source, R.id.order_details, "field 'order_details' and method 'orderDetails'");
        target.order_details = finder.castView(view, R.id.order_details, "field 'order_details'");
        // The whole order_details layout, not just its text, is the click target that opens the
        // item list.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.orderDetails();
            }
        });
        view = finder.findRequiredView(source, R.id.order_details_text, "field 'order_details_text'");
        target.order_details_text = finder.castView(view, R.id.order_details_text, "field 'order_details_text'");
        view = finder.findRequiredView(source, R.id.l_checkin, "field 'l_checkin'");
        target.l_checkin = finder.castView(view, R.id.l_checkin, "field 'l_checkin'");
        view = finder.findRequiredView(source, R.id.main, "field 'main'");
        target.main = finder.castView(view, R.id.main, "field 'main'");
        // The id checkin maps to a field with a different name, checkinBtn, and has no bound
        // method; its click listener is set at runtime by OrderActivity when the check-in section
        // is shown.
        view = finder.findRequiredView(source, R.id.checkin, "field 'checkinBtn'");
        target.checkinBtn = finder.castView(view, R.id.checkin, "field 'checkinBtn'");
        // The id cancel fills the field cancelOrder and triggers the method cancel(), so renaming
        // any of the three means changing both this binder and the activity.
        view = finder.findRequiredView(source, R.id.cancel, "field 'cancelOrder' and method 'cancel'");
        target.cancelOrder = finder.castView(view, R.id.cancel, "field 'cancelOrder'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.cancel();
            }
        });
        view = finder.findRequiredView(source, R.id.view_chat_message, "field 'view_chat_message'");
        target.view_chat_message = finder.castView(view, R.id.view_chat_message, "field 'view_chat_message'");
        view = finder.findRequiredView(source, R.id.un_read_count, "field 'un_read_count'");
        target.un_read_count = finder.castView(view, R.id.un_read_count, "field 'un_read_count'");
        // The enclosing chat layout takes the click, so taps on the icon or unread badge inside it
        // also reach viewChatMessage.
        view = finder.findRequiredView(source, R.id.chat_message_layout, "field 'chat_message_layout' and method 'viewChatMessage'");
        target.chat_message_layout = finder.castView(view, R.id.chat_message_layout, "field 'chat_message_layout'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.viewChatMessage();
            }
        });
        view = finder.findRequiredView(source, R.id.chat_message_info, "field 'chat_message_info'");
        target.chat_message_info = finder.castView(view, R.id.chat_message_info, "field 'chat_message_info'");
    }

    /**
     * Only the fields are nulled; the click listeners attached in bind stay on the views. The
     * activity triggers this through ButterKnife.unbind in onDestroy, after which every bound
     * field reads null.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.toolbar_title = null;
        target.l_order_qr_code = null;
        target.pricing_desc = null;
        target.status = null;
        target.details = null;
        target.edit_details = null;
        target.l_order_details = null;
        target.order_notes = null;
        target.edit_order_notes = null;
        target.remaining_balance = null;
        target.l_authorized_payments = null;
        target.payment_status = null;
        target.btn_add_payment_info = null;
        target.item_total = null;
        target.estimated_total_label = null;
        target.estimated_total = null;
        target.layout_totals = null;
        target.taxes_not_included = null;
        target.content_order_scroll_view = null;
        target.order_details = null;
        target.order_details_text = null;
        target.l_checkin = null;
        target.main = null;
        target.checkinBtn = null;
        target.cancelOrder = null;
        target.view_chat_message = null;
        target.un_read_count = null;
        target.chat_message_layout = null;
        target.chat_message_info = null;
    }
}
