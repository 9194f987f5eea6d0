/*
 * Wraps a total count and a list of ShoppingList records, filled by Gson and parceled for transfer
 * between Android components. There is no public constructor; CREATOR builds instances from a
 * Parcel. writeToParcel emits total and then items, the order that constructor reads.
 */
package com.velrivel.android.consumer.model.shopping;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShoppingLists implements Parcelable {

    @SerializedName("total")
    @Expose
    private Integer total;

    @SerializedName("items")
    @Expose
    private List<ShoppingList> items = new ArrayList<ShoppingList>();

    public static final Parcelable.Creator<ShoppingLists> CREATOR = new Parcelable.Creator<ShoppingLists>() {
        @Override
        public ShoppingLists createFromParcel(Parcel source) {
            return new ShoppingLists(source);
        }

        @Override
        public ShoppingLists[] newArray(int size) {
            return new ShoppingLists[size];
        }
    };

    protected ShoppingLists(Parcel in) {
        // Reads total then items, matching writeToParcel. Afterwards total is non-null, and a list
        // written as null comes back as null.
        this.total = in.readInt();
        this.items = in.createTypedArrayList(ShoppingList.CREATOR);
    }

    /**
     * Returns 0 for a null total.
     */
    public Integer getTotal() {
        if(total != null)
            return total;
        else
            return 0;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public List<ShoppingList> getItems() {
        return items;
    }

    public void setItems(List<ShoppingList> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DataHelper.validateInteger(this.total));
        dest.writeTypedList(this.items);
    }
}
