/*
 * Holds a page of ServiceProviderConfiguration items with total and limit counts, filled by Gson
 * from JSON and passed between Android components as a Parcelable. The Parcel constructor reads
 * total, items and limit in the same order writeToParcel writes them. CREATOR rebuilds instances
 * through that constructor, so the two sequences must change together.
 */
package com.velrivel.android.consumer.model.serviceproviderconfigurations;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.helper.DataHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServiceProviderConfigurations implements Parcelable {

    @SerializedName("total")
    @Expose
    private Integer total;

    @SerializedName("items")
    @Expose
    private List<ServiceProviderConfiguration> items = new ArrayList<ServiceProviderConfiguration>();

    @SerializedName("limit")
    @Expose
    private Integer limit;

    public static final Parcelable.Creator<ServiceProviderConfigurations> CREATOR = new Parcelable.Creator<ServiceProviderConfigurations>() {
        @Override
        public ServiceProviderConfigurations createFromParcel(Parcel source) {
            return new ServiceProviderConfigurations(source);
        }

        @Override
        public ServiceProviderConfigurations[] newArray(int size) {
            return new ServiceProviderConfigurations[size];
        }
    };

    public ServiceProviderConfigurations()
    {

    }

    /**
     * Reading order must match writeToParcel. After a round trip, total and limit are never null,
     * because readInt always yields a value.
     */
    protected ServiceProviderConfigurations(Parcel in) {
        this.total = in.readInt();
        this.items = in.createTypedArrayList(ServiceProviderConfiguration.CREATOR);
        this.limit = in.readInt();
    }

    public ServiceProviderConfigurations(Integer total, List<ServiceProviderConfiguration> items, Integer limit) {
        this.total = total;
        this.items = items;
        this.limit = limit;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(DataHelper.validateInteger(this.total));
        dest.writeTypedList(this.items);
        dest.writeInt(DataHelper.validateInteger(this.limit));
    }

    /**
     * Both count getters map null to 0, so a freshly built instance reports total 0 and limit 0
     * rather than null.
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

    /**
     * Returns the held list itself. It starts empty but is null after setItems(null).
     */
    public List<ServiceProviderConfiguration> getItems() {
        return items;
    }

    public void setItems(List<ServiceProviderConfiguration> items) {
        this.items = items;
    }

    public Integer getLimit() {
        if(limit != null)
            return limit;
        else
            return 0;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

}
