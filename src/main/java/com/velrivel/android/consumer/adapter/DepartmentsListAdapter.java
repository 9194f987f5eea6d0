/*
 * Shows departments as a list of text items, each displaying the department's name and reporting a
 * tap with that department and its row index to the listener. The item count is zero until a list
 * is supplied.
 */
package com.velrivel.android.consumer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.departments.Department;

import java.util.List;

public class DepartmentsListAdapter extends RecyclerView.Adapter<DepartmentsListAdapter.CustomView> {

    private List<Department> list;
    private final OnItemClickListener listener;

    public DepartmentsListAdapter(List<Department> list,  OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    /**
     * Leaves the list null, so the adapter shows nothing, and the listener null.
     */
    public DepartmentsListAdapter() {
        this.listener = null;
    }

    @Override
    public CustomView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_departments_list_item, parent, false);
        return new CustomView(view);
    }

    @Override
    public void onBindViewHolder(CustomView holder, int position) {
        // Passes the department at this position together with the index itself.
        holder.bind(list.get(position),listener,position);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class CustomView extends RecyclerView.ViewHolder {

        public TextView textView;
        public CustomView(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item);
        }

        public void bind(Department item, OnItemClickListener listener, int position) {
                // Reads the name through list.get(position), the same element that
                // onBindViewHolder passed in as item.
                textView.setText(list.get(position).getName());
                // The position is captured at bind time, and the listener receives that value
                // along with the department.
                itemView.setOnClickListener(view -> listener.onItemClick(item, position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Department item, int position);
    }
}
