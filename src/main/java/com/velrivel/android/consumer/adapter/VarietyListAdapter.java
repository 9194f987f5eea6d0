/*
 * Lists one product's shopping list entries, one row per variety combination, with quantity and
 * note controls, and appends a footer row that shows the summed quantity. Row taps go to a
 * caller-supplied listener as an action string, together with the holder, entry and position. The
 * entry list is kept by reference: add and remove change it and redraw everything, while
 * notifyChanged redraws one row plus the footer. Positions 0 to size minus one are entries and
 * position size is the footer, so getItemViewType, getItemCount and notifyChanged must agree on
 * that layout.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.velrivel.android.consumer.R;
import com.velrivel.android.consumer.helper.DataHelper;
import com.velrivel.android.consumer.model.products.Product;
import com.velrivel.android.consumer.model.products.VarietyOption;
import com.velrivel.android.consumer.model.shopping.listitems.ShoppingListItem;
import com.velrivel.android.consumer.model.shopping.listitems.Variety;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VarietyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "VarietyList";
    /**
     * View types for entry rows and the single footer row; onBindViewHolder only logs any other
     * value.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Held weakly so the adapter does not keep the context from being released.
     */
    private WeakReference<Context> context;
    private Product product;
    private List<ShoppingListItem> shoppingListItems;

    private final OnItemClickListener listener;

    /**
     * action is one of "addmore", "subtract", "remove", "variety_note_delete" or
     * "variety_note_add", as set in CustomViewHolder.bind.
     */
    public interface OnItemClickListener {
        void onItemClick(CustomViewHolder holder, String action, ShoppingListItem shoppingListItem, int position);
    }

    /**
     * Leaves the entry list null, so getItemCount reports 0 and no footer is shown.
     */
    public VarietyListAdapter() {
        listener = null;
    }

    public VarietyListAdapter(Context context, Product product, List<ShoppingListItem> shoppingListItems, OnItemClickListener listener) {
        this.context = new WeakReference<>(context);
        this.product = product;
        this.shoppingListItems = shoppingListItems;
        this.listener = listener;
    }

    /**
     * Changes the list the caller passed in, since it is the same object, and redraws every row,
     * including the footer total.
     */
    public void add(ShoppingListItem shoppingListItem) {
        shoppingListItems.add(shoppingListItem);
        notifyDataSetChanged();
    }

    public void remove(ShoppingListItem shoppingListItem) {
        shoppingListItems.remove(shoppingListItem);
        notifyDataSetChanged();
    }

    /**
     * The footer sits at index size, so it is redrawn with the changed row to keep its total
     * current; with 3 entries, changing row 1 also redraws position 3.
     */
    public void notifyChanged(int position) {
        notifyItemChanged(position);
        notifyItemChanged(shoppingListItems.size());
    }

    // Returns the first item whose varieties match every identifier/label pair in the map
    public ShoppingListItem getShoppingListItemByVarieties(HashMap<String, String> varieties) {
        // An item matches when the number of its varieties that equal a map pair in both
        // identifier and label reaches the map's size. Extra varieties on the item do not block a
        // match: for the map color=red and size=M, an item with color=red, size=M and fit=slim
        // counts 2 and is returned. A null list, null map or empty map returns null; a null item
        // counts 0, so it never matches.
        if (shoppingListItems != null && varieties != null && varieties.size() > 0) {
            for (ShoppingListItem shoppingListItem : shoppingListItems) {
                int match_count = 0;
                for (String key : varieties.keySet()) {
                    String value = varieties.get(key);
                    if (shoppingListItem != null && shoppingListItem.getVarieties() != null && shoppingListItem.getVarieties().size() > 0) {
                        for (int i = 0; i <= shoppingListItem.getVarieties().size() - 1; i++) {
                            if (shoppingListItem.getVarieties().get(i).getIdentifier().equals(key) && shoppingListItem.getVarieties().get(i).getLabel().equals(value)) {
                                match_count ++;
                            }
                        }
                    }
                }
                if (varieties != null && varieties.size() == match_count) {
                    return shoppingListItem;
                }
            }
        }
        return null;
    }

    /**
     * Compares by id rather than by object identity, so a different instance of the same entry is
     * found; returns -1 when nothing matches or the argument is null.
     */
    public int getPosition(ShoppingListItem shoppingListItem) {
        for (int i = 0; i <= shoppingListItems.size() - 1; i++) {
            if (shoppingListItem != null && shoppingListItem.getId().equals(shoppingListItems.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    // The position after the last item holds the footer
    @Override
    public int getItemViewType(int position) {
        return (position == shoppingListItems.size()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.variety_list_footer, parent, false);
            return new FooterViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.variety_list_item, parent, false);
            return new CustomViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) {
            // Sums the quantity of every entry, including entries for another product that are not
            // shown; quantities 2 and 1.5 give "Total: " followed by formatDouble(3.5).
            Double total = 0.0;
            for (ShoppingListItem shoppingListItem : shoppingListItems) {
                total += shoppingListItem.getQuantity();
            }
            ((FooterViewHolder) holder).variety_total.setText("Total: " + DataHelper.formatDouble(total));
        } else if (holder.getItemViewType() == TYPE_ITEM) {
            final ShoppingListItem shoppingListItem = shoppingListItems.get(position);
            // Rows for another product or without varieties are left unbound and are cleared of
            // any text and listeners from a recycled holder.
            ((CustomViewHolder) holder).clear();
            // An entry for a different product, or one without varieties, keeps the blank state
            // that clear set.
            if (!shoppingListItem.getProductId().equals(product.getId())) {
                return;
            }
            if (shoppingListItem.getVarieties() == null || shoppingListItem.getVarieties().size() == 0) {
                return;
            }
            ((CustomViewHolder) holder).bind(shoppingListItem, position);
        } else{
            Log.d(TAG, "Invalid itemViewType");
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so 3 entries give 4 rows; a null list gives 0 rows and no
        // footer.
        return shoppingListItems != null ? (shoppingListItems.size() + 1) : 0;
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView variety_total;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView variety_values;
        ImageView qty_remove;
        ImageView qty_subtract;
        TextView qty_label;
        ImageView qty_add;
        RelativeLayout l_notes;
        TextView notes;
        ImageView delete_note;
        ImageView add_note;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Blanks the text, hides the note, delete, subtract and remove controls, and drops all
         * click handlers, so a recycled holder shows nothing from a former entry. The add and
         * add-note buttons keep their visibility but lose their handlers.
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
         * Builds text such as "Size: Medium, Color: Red". For each entry variety, it finds the
         * product variety with the same identifier and appends that variety's label and ": ", then
         * the label of the option whose value equals the entry variety's label. A comma separator
         * is added only once values is non-empty. A variety with no matching product variety adds
         * no label text, and an unmatched option leaves only the label part.
         */
        public void bind(ShoppingListItem shoppingListItem, int position) {
            String values = "";
            if (shoppingListItem != null && shoppingListItem.getVarieties() != null && shoppingListItem.getVarieties().size() > 0) {
                for (int i = 0; i < shoppingListItem.getVarieties().size(); i++) {
                    if (!DataHelper.isNullOrEmpty(values)) {
                        values += ", ";
                    }

                    for (com.velrivel.android.consumer.model.products.Variety product_variety: product.getVarieties()) {
                        if (product_variety.getIdentifier().equals(shoppingListItem.getVarieties().get(i).getIdentifier())) {
                            String variety_label = product_variety.getLabel() + ": ";
                            values += variety_label;
                            for (VarietyOption variety_option: product_variety.getOptions()) {
                                if (variety_option.getValue().equals(shoppingListItem.getVarieties().get(i).getLabel())) {
                                    values += variety_option.getLabel();
                                    break;
                                }
                            }

                            break;
                        }
                    }
                }
            }
            variety_values.setText(values);

            qty_label.setText(DataHelper.formatDouble(shoppingListItem.getQuantity()));

            // Only one of subtract and remove is shown: a quantity of 2 shows subtract, while 1 or
            // less shows remove.
            qty_subtract.setVisibility(shoppingListItem.getQuantity() > 1 ? View.VISIBLE : View.GONE);
            qty_remove.setVisibility(shoppingListItem.getQuantity() <= 1 ? View.VISIBLE : View.GONE);

            // A non-empty note is shown with its delete control; otherwise both stay hidden.
            if (!DataHelper.isNullOrEmpty(shoppingListItem.getNote())) {
                notes.setText(shoppingListItem.getNote());
                notes.setVisibility(View.VISIBLE);
                delete_note.setVisibility(View.VISIBLE);
            } else {
                notes.setVisibility(View.GONE);
                delete_note.setVisibility(View.GONE);
            }

            // Each handler captures this holder, the entry and the position from this bind; add
            // and remove on the adapter redraw all rows, which renews the captured positions.
            qty_add.setOnClickListener(view -> listener.onItemClick(this, "addmore", shoppingListItem, position));

            qty_subtract.setOnClickListener(view -> listener.onItemClick(this, "subtract", shoppingListItem, position));

            qty_remove.setOnClickListener(view -> listener.onItemClick(this, "remove", shoppingListItem, position));

            delete_note.setOnClickListener(view -> listener.onItemClick(this, "variety_note_delete", shoppingListItem, position));

            add_note.setOnClickListener(view -> listener.onItemClick(this, "variety_note_add", shoppingListItem, position));
        }
    };

}
