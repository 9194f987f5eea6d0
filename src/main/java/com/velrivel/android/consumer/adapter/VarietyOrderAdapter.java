/*
 * Shows a product's order items in a RecyclerView, one row per item, plus a footer row after the
 * last item that sums all quantities. Each item row spells out the item's chosen variety options
 * by their labels and shows its quantity. Taps on a row's controls go to an OnItemClickListener as
 * an action string with the item and its position; the adapter never changes a quantity itself.
 * Callers change the shared list through add and remove, or call notifyChanged after editing an
 * item in place, so that both its row and the footer total are redrawn.
 */
package com.velrivel.android.consumer.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.orders.OrderItem;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.Variety;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class VarietyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly so the adapter does not keep the context alive; only the full constructor sets
     * it.
     */
    private WeakReference<Context> context;
    private final OnItemClickListener listener;
    /**
     * The caller's list is kept as given, so changes made through other references appear only
     * after a notify call.
     */
    private List<OrderItem> orderItems;
    private Product product;

    private static final String TAG = "VarietyList";
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_ITEM = 1;


    /**
     * Leaves the list, product and listener null, so getItemCount reports no rows.
     */
    public VarietyOrderAdapter(){
        this.listener = null;
    }

    public VarietyOrderAdapter(Context context, Product product, List<OrderItem> orderItems, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.product = product;
        this.orderItems = orderItems;
        this.listener = listener;
    }

    /**
     * Redraws the whole list instead of one inserted row, which also refreshes the footer total.
     */
    public void add(OrderItem item){
        orderItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * Removes by the list's equals, while getPosition matches by id.
     */
    public void remove(OrderItem item){
        orderItems.remove(item);
        notifyDataSetChanged();
    }

    /**
     * The footer sits at index orderItems.size(), so with three items a change at position 1
     * redraws rows 1 and 3, which keeps the total current.
     */
    public void notifyChanged(int position){
        notifyItemChanged(position);
        notifyItemChanged(orderItems.size());
    }

    /**
     * Matches by id rather than by instance, so another OrderItem object with the same id is
     * found; returns -1 when nothing matches, including on an empty list. The item and its id must
     * not be null.
     */
    public int getPosition(OrderItem item){
        for(int i = 0; i < orderItems.size(); i++){
            if(item.getId().equals(orderItems.get(i).getId())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the index one past the last item is the footer: with two items, positions 0 and 1 are
     * items and 2 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == orderItems.size()) {
            return TYPE_FOOTER;
        } else
        {
            return TYPE_ITEM;
        }
    }

    /**
     * Footer and item rows inflate different layouts, and each holder binds its views in its
     * constructor.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == TYPE_FOOTER){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.variety_list_footer, parent, false);
            viewHolder = new FooterViewHolder(v);
        }
        else
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.variety_list_item, parent, false);
            viewHolder = new CustomViewHolder(v);
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder.getItemViewType() == TYPE_FOOTER)
        {
            // Quantities are summed as doubles, so fractional amounts add up: 1.5 and 2 give 3.5,
            // which DataHelper then formats.
            double total = 0;

            for(OrderItem item : orderItems){
                total += item.getQuantity();
            }

            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.variety_total.setText("Total: " + DataHelper.formatDouble(total));

        } else if(holder.getItemViewType() == TYPE_ITEM){
            OrderItem orderItem = orderItems.get(position);

            // A row whose item belongs to another product, or whose product has no varieties, is
            // left unbound. It is cleared of any text and listeners from a recycled holder.
            ((CustomViewHolder) holder).clear();
            if(!orderItem.getProductId().equals(product.getId())){
                return;
            }

            if(product.getVarieties() == null || product.getVarieties().size() == 0){
                return;
            }

            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            customViewHolder.bind(orderItem, position);
        } else {
            // Only logged; getItemViewType returns no other type.
            Log.d(TAG, "Invalid itemViewType");
        }

    }

    /**
     * A null list gives zero rows, so no footer is shown either.
     */
    @Override
    public int getItemCount() {
        // One extra row for the footer with the total quantity
        return orderItems != null ? orderItems.size() + 1 : 0;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{

        @Bind(R.id.variety_total) TextView variety_total;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Rows are recycled, so onBindViewHolder calls clear before every bind to drop whatever the
     * previous item left in the row.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.variety_values) TextView variety_values;

        @Bind(R.id.qty_remove) ImageView qty_remove;
        @Bind(R.id.qty_subtract) ImageView qty_subtract;
        @Bind(R.id.qty_label) TextView qty_label;
        @Bind(R.id.qty_add) ImageView qty_add;

        @Bind(R.id.l_notes) RelativeLayout l_notes;
        @Bind(R.id.notes) TextView notes;
        @Bind(R.id.delete_note) ImageView delete_note;

        @Bind(R.id.add_note) ImageView add_note;

        public CustomViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Empties the texts, hides the conditional controls and detaches every click listener, so
         * a row that onBindViewHolder skips reports no taps for its former item.
         */
        private void clear() {
            variety_values.setText("");
            qty_label.setText("");
            notes.setVisibility(View.GONE);
            delete_note.setVisibility(View.GONE);
            qty_subtract.setVisibility(View.GONE);
            qty_remove.setVisibility(View.GONE);
            qty_add.setOnClickListener(null);
            qty_subtract.setOnClickListener(null);
            qty_remove.setOnClickListener(null);
            delete_note.setOnClickListener(null);
            add_note.setOnClickListener(null);
        }

        /**
         * Builds text such as "Size: Large, Colour: Red" by looking up each key of the item's
         * varieties object among the product's varieties, and each value among that variety's
         * options.
         */
        public void bind(final OrderItem orderItem, final int position) {

            JsonObject varieties = orderItem.getVarieties();
            String values = "";

            if(varieties != null){
                for (Map.Entry<String, JsonElement> entry : varieties.entrySet()) {
                    // The separator goes before each entry once some text already exists.
                    if(!DataHelper.isNullOrEmpty(values)){
                        values += ", ";
                    }

                    for (Variety var : product.getVarieties()) {
                        // The first variety whose identifier equals the key is used, and the outer
                        // break stops the search there.
                        if (var.getIdentifier().equals(entry.getKey())) {
                            values += var.getLabel() + ": ";

                            for (VarietyOption option : var.getOptions()) {

                                // The JSON value is read with getAsString and compared as a
                                // string; if no option matches, only the label and colon are
                                // added, as in "Size: ".
                                if (option.getValue().equals(entry.getValue().getAsString())) {
                                    values += option.getLabel();
                                    break;
                                }
                            }
                            break;
                        }
                    }

                }
            }
            variety_values.setText(values);

            qty_label.setText(DataHelper.formatDouble(orderItem.getQuantity()));
            // Exactly one of subtract and remove is visible: a quantity of 2 shows subtract, while
            // 1 or less shows remove, so the last unit is removed rather than reduced to zero.
            qty_subtract.setVisibility(orderItem.getQuantity() > 1 ? View.VISIBLE : View.GONE);
            qty_remove.setVisibility(orderItem.getQuantity() <= 1 ? View.VISIBLE : View.GONE);

            // These action strings are what the listener acts on; the position passed is the one
            // captured when the row was bound.
            qty_add.setOnClickListener(view -> listener.onItemClick(this, "addmore", orderItem, position));
            qty_subtract.setOnClickListener(view -> listener.onItemClick(this, "subtract", orderItem, position));
            qty_remove.setOnClickListener(view -> listener.onItemClick(this, "remove", orderItem, position));

            // The note text and its delete button are hidden on every bind whatever the item
            // holds, while add_note keeps the visibility its layout gives it.
            notes.setVisibility(View.GONE);
            delete_note.setVisibility(View.GONE);
            delete_note.setOnClickListener(view -> listener.onItemClick(this, "variety_note_delete", orderItem, position));
            add_note.setOnClickListener(view -> listener.onItemClick(this, "variety_note_add", orderItem, position));
        }
    }

    /**
     * Receives the holder that raised the action, so the handler can update that row's views
     * directly.
     */
    public interface OnItemClickListener {
        void onItemClick(CustomViewHolder holder,  String action, OrderItem orderItem, int position);
    }

}
