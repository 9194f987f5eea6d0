/*
 * Lists store time slots as rows of the shared bottom_sheet_item layout and passes a tapped
 * StoreSlot to the listener. Each row's text is taken from the slot's time label, else from its
 * general label through DataHelper. If both give nothing, it is built from the raw start and end
 * times converted to 12-hour form. A fulfillment Tag whose config has the enable_start_time_only
 * key switches every row to show only the start time.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.store.slot.StoreSlot;
import com.velrivel.android.consumer.model.tags.Tag;

import java.util.List;

public class StoreSlotsAdapter extends RecyclerView.Adapter<StoreSlotsAdapter.CustomViewHolder> {

    private List<StoreSlot> storeSlots;
    private final OnItemClickListener listener;
    private String type;
    /**
     * May be null. Only whether its config contains the enable_start_time_only key matters here;
     * the value of that key is never read.
     */
    private Tag fulfillmentType;

    public interface OnItemClickListener {
        void onItemClick(StoreSlot storeSlot);
    }

    /**
     * Leaves the slot list null, so getItemCount returns 0.
     */
    public StoreSlotsAdapter() {
        this.listener = null;
    }

    public StoreSlotsAdapter(List<StoreSlot> storeSlots, String type, Tag fulfillmentType, OnItemClickListener listener){
        this.storeSlots = storeSlots;
        this.listener = listener;
        this.type = type;
        this.fulfillmentType = fulfillmentType;
    }

    @NonNull
    @Override
    public StoreSlotsAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.bind(storeSlots.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return (null != storeSlots ? storeSlots.size() : 0);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView time;

        public CustomViewHolder(View itemView) {
            super(itemView);

            // The shared layout has a single text view with id name, which holds the time text
            // here.
            time = itemView.findViewById(R.id.name);

        }

        public void bind(final StoreSlot storeSlot, final OnItemClickListener listener) {
            String timeLabel;
            // An explicit time label wins; otherwise one is derived from the slot's general label,
            // and the result can still be empty.
            if(!DataHelper.isNullOrEmpty(storeSlot.getTimeLabel()))
                timeLabel = storeSlot.getTimeLabel();
            else
                timeLabel = DataHelper.getTimeFromLabel(storeSlot.getLabel());

            // Some fulfillment types show only the slot's start time
            if(fulfillmentType != null && fulfillmentType.getConfig() != null && fulfillmentType.getConfig().has("enable_start_time_only")){
                // Start-only mode converts the raw start time only when no label text exists;
                // otherwise getLabelStartTime takes the start part out of the label.
                if(DataHelper.isNullOrEmpty(timeLabel) && !DataHelper.isNullOrEmpty(storeSlot.getSlotStart()))
                    time.setText(DataHelper.convert24Hrsto12hrs(storeSlot.getSlotStart()));
                else
                    time.setText(DataHelper.getLabelStartTime(timeLabel));
            }
            else{
                // Range mode needs the label to be empty and both raw times present. For example,
                // a start and an end with no label produce the converted start, a hyphen and the
                // converted end. If either time is missing, the possibly empty label is shown
                // instead.
                if(DataHelper.isNullOrEmpty(timeLabel) && !DataHelper.isNullOrEmpty(storeSlot.getSlotStart()) && !DataHelper.isNullOrEmpty(storeSlot.getSlotEnd()))
                    time.setText(DataHelper.convert24Hrsto12hrs(storeSlot.getSlotStart()) + "-" + DataHelper.convert24Hrsto12hrs(storeSlot.getSlotEnd()));
                else
                    time.setText(timeLabel);
            }

            // Passes back the StoreSlot bound to this row, not a formatted string.
            itemView.setOnClickListener(view -> listener.onItemClick(storeSlot));
        }
    }
}
