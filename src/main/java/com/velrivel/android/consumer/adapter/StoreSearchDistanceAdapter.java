/*
 * Shows the distance choices from DataHelper.distances() as rows of the bottom_sheet_item layout
 * and reports a tapped row's distance to the listener. Each row's text is built in bind from
 * string resources read through the stored context: 0 gets the any-distance label, 1 the singular
 * mile label and any other value the plural one.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;

import java.util.List;

public class StoreSearchDistanceAdapter extends RecyclerView.Adapter<StoreSearchDistanceAdapter.CustomViewHolder> {

    /**
     * Filled only by the two-argument constructor; with the no-argument constructor it stays null.
     */
    private List<Integer> distances;
    private final OnItemClickListener listener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(Integer distance);
    }

    /**
     * Leaves distances and context unset, so getItemCount reports zero rows and nothing is ever
     * bound.
     */
    public StoreSearchDistanceAdapter() {
        this.listener = null;
    }

    public StoreSearchDistanceAdapter(OnItemClickListener listener, Context context){
        distances = DataHelper.distances();
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public StoreSearchDistanceAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item, parent, false);
        return new CustomViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        holder.bind(distances.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return (null != distances ? distances.size() : 0);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        public CustomViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);

        }

        public void bind(final Integer distance, final OnItemClickListener listener) {
            // Zero stands for no distance limit. For example, 1 becomes the within label, a space,
            // 1, a space and the mile label, while 5 gets the miles label in the same pattern.
            if(distance == 0){
                name.setText(context.getResources().getString(R.string.lbl_any_distance));
            }
            else if(distance == 1){
                name.setText(context.getResources().getString(R.string.lbl_within) + " " + distance + " " + context.getResources().getString(R.string.lbl_mile));
            }
            else{
                name.setText(context.getResources().getString(R.string.lbl_within) + " " + distance + " " + context.getResources().getString(R.string.lbl_miles));
            }

            // Hands back the same Integer the row shows, so 0 reaches the listener for the
            // any-distance row.
            itemView.setOnClickListener(view -> listener.onItemClick(distance));
        }
    }
}
