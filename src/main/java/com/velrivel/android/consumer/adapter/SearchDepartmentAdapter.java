/*
 * Lists departments as clickable rows showing the name and, unless hidden, an item count. The
 * adapter keeps the caller's list and listener. onBindViewHolder passes each department with its
 * position to the holder. The holder sets the text and points clicks on the label, its layout and
 * the whole row to the same listener call.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.model.departments.Department;

import java.lang.ref.WeakReference;
import java.util.List;

public class SearchDepartmentAdapter extends RecyclerView.Adapter<SearchDepartmentAdapter.CustomViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Department item, int position);
    }

    private WeakReference<Context> context;
    private List<Department> departments;
    private OnItemClickListener listener;
    /**
     * False unless the four-argument constructor sets it, so the three-argument constructor shows
     * counts.
     */
    private boolean hideCategoriesCount;

    public SearchDepartmentAdapter(Context context, List<Department> departments, OnItemClickListener listener) {

        this.context = new WeakReference<>(context);
        this.departments = departments;
        this.listener = listener;
    }

    public SearchDepartmentAdapter(Context context, List<Department> departments, boolean hideCategoriesCount, OnItemClickListener listener) {

        this.context = new WeakReference<>(context);
        this.departments = departments;
        this.listener = listener;
        this.hideCategoriesCount = hideCategoriesCount;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_product_department_row, parent, false);
        return new CustomViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {

        Department department = departments.get(position);
        // The holder argument is the receiver itself; bind does not read it.
        holder.bind(holder, department, listener, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows instead of a failure.
        return departments != null ? departments.size() : 0;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout l_department;
        private TextView department;

        public CustomViewHolder(View view) {
            super(view);

            l_department = view.findViewById(R.id.l_department);

            department = view.findViewById(R.id.department);
        }

        public void bind(CustomViewHolder holder, final Department category, final OnItemClickListener listener, final int position) {

            String categoryName = category.getName();
            String categoryNameFormatted = categoryName;
            // The count is appended only when present and positive: a count of 12 turns "Produce"
            // into "Produce (12)", while null or 0 leaves the bare name.
            if (!hideCategoriesCount && category.getCount() != null && category.getCount() > 0) {

                categoryNameFormatted = categoryName + " (" + category.getCount() + ")";
            }
            department.setText(categoryNameFormatted);
            // All three views report the same department and position, so a tap anywhere in the
            // row gives one identical callback; the position is the one captured at bind time.
            department.setOnClickListener(v -> listener.onItemClick(category, position));
            l_department.setOnClickListener(v -> listener.onItemClick(category, position));
            itemView.setOnClickListener(v -> listener.onItemClick(category, position));
        }
    }
}
