/*
 * Shows payment types, given as a list of Tag objects, as named rows in a sheet, and reports the
 * tapped Tag through an OnClickListener. The no-argument constructor leaves both the list and the
 * listener null, so getItemCount returns 0 and no row is bound. onBindViewHolder passes the tag at
 * each position to the holder, which sets its name and attaches the click handler.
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
import com.velrivel.android.consumer.model.tags.Tag;

import java.util.ArrayList;

public class PaymentTypesSheetAdapter extends RecyclerView.Adapter<PaymentTypesSheetAdapter.CustomViewHolder> {

    /**
     * Final, so the listener is fixed for the life of the adapter.
     */
    private final OnClickListener listener;
    private ArrayList<Tag> paymentTypes;

    public PaymentTypesSheetAdapter() {
        this.listener = null;
    }

    public PaymentTypesSheetAdapter(ArrayList<Tag> paymentTypes, OnClickListener listener) {
        this.paymentTypes = paymentTypes;
        this.listener = listener;
    }

    public interface OnClickListener {
        public void OnClick(Tag paymentType);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_type_sheet_item, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        // Reached only for positions below getItemCount, so the list is non-null here.
        holder.bind(paymentTypes.get(position));
    }

    @Override
    public int getItemCount() {
        return paymentTypes != null ? paymentTypes.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.name)
        TextView name;

        public CustomViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(Tag paymentType) {
            String strName = paymentType.getName();

            name.setText(strName);

            // Set again on each bind so a recycled row reports the tag it now shows.
            itemView.setOnClickListener(view -> listener.OnClick(paymentType));

        }
    }
}
