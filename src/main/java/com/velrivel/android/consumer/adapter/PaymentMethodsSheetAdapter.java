/*
 * Shows saved payment methods as tappable rows in a sheet, each with a "type ending in last four"
 * description and a month/year expiry. Tapping a row hands that PaymentMethod to the
 * OnClickListener given to the two-argument constructor. When no list is set, as after the
 * no-argument constructor, getItemCount is 0 and no rows are bound.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.paymentmethods.Config;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethod;
import com.velrivel.android.consumer.model.paymentmethods.PaymentMethods;

public class PaymentMethodsSheetAdapter extends RecyclerView.Adapter<PaymentMethodsSheetAdapter.CustomViewHolder> {

    private final OnClickListener listener;
    private PaymentMethods paymentMethods;

    /**
     * Leaves both the list and the listener null, so the adapter shows no rows.
     */
    public PaymentMethodsSheetAdapter() {
        this.listener = null;
    }

    public PaymentMethodsSheetAdapter(PaymentMethods paymentMethods, OnClickListener listener) {
        this.paymentMethods = paymentMethods;
        this.listener = listener;
    }


    /**
     * Receives the method for the row that was tapped.
     */
    public interface OnClickListener {
        public void OnClick(PaymentMethod paymentMethod);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_method_sheet_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // Reached only for positions below getItemCount, so the list exists here.
        holder.bind(paymentMethods.getItems().get(position));
    }

    @Override
    public int getItemCount() {
        return paymentMethods != null && paymentMethods.getItems() != null ? paymentMethods.getItems().size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.description)
        TextView description;
        @Bind(R.id.expiry_date)
        TextView expiry_date;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(PaymentMethod paymentMethod) {

            Config config = paymentMethod.getConfig();
            String strDescription = String.format("%s ending in %s", config.getType(), config.getLastFour());
            // Pads the month to two digits: month 11 of year 2026 gives "11 / 2026", and month 4
            // gives "04 / 2026".
            String strExpiry = String.format("%02d / %d", config.getExpiryMonth(), config.getExpiryYear());

            description.setText(strDescription);
            expiry_date.setText(strExpiry);




            // Set again on each bind so a recycled row reports the method it now shows.
            itemView.setOnClickListener(view -> listener.OnClick(paymentMethod));

        }
    }
}
