/*
 * Holds a user's account profile as Gson maps it from JSON, using each field's @SerializedName
 * key, and lets it pass between Android components as a Parcelable. Gson can fill every field, but
 * writeToParcel and the Parcel constructor carry only twelve of the string fields, in one fixed
 * order that both must share. After a parcel round trip, the other strings, the Map and the
 * Integer counts are null, and the two lists are the empty lists from their initializers. Getters
 * and setters read and replace fields directly; only getStoreCardNumber substitutes a value.
 */
package com.velrivel.android.consumer.model.user.me;

import android.os.Parcel;
import android.os.Parcelable;

import com.velrivel.android.consumer.model.user.Authorization;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Me implements Parcelable {

  @Expose
  @SerializedName("store_id")
  private String storeId;
  @Expose
  @SerializedName("email")
  private String email;
  @Expose
  @SerializedName("display_name")
  private String displayName;
  @Expose
  @SerializedName("first_name")
  private String firstName;
  @Expose
  @SerializedName("last_name")
  private String lastName;
  @Expose
  @SerializedName("selected_store_id")
  private String selectedStoreId;
  @Expose
  @SerializedName("id")
  private String id;
  @Expose
  @SerializedName("store_card_number")
  private String storeCardNumber;
  @Expose
  @SerializedName("last_used_shopping_list_id")
  private String lastUsedShoppingListId;
  @Expose
  @SerializedName("token")
  private String token;
  @Expose
  @SerializedName("primary_address_id")
  private String primaryAddressId;
  @Expose
  @SerializedName("status_id")
  private String statusId;
  @Expose
  @SerializedName("preferred_fulfillment_type_id")
  private String preferredFulfillmentTypeId;
  @Expose
  @SerializedName("custom_attributes")
  private Map<String, String> customAttributes;
  /**
   * The counts are boxed Integers, so a key missing from the JSON leaves null rather than 0, and
   * unboxing one without a check throws NullPointerException.
   */
  @Expose
  @SerializedName("closed_order_count")
  private Integer closedOrderCount;
  @Expose
  @SerializedName("cancelled_order_count")
  private Integer cancelledOrderCount;
  @Expose
  @SerializedName("favorite_count")
  private Integer favoriteCount;

  @Expose
  @SerializedName("order_count")
  private Integer orderCount;

  @Expose
  @SerializedName("placed_order_count")
  private Integer placedOrderCount;

  @Expose
  @SerializedName("payment_method_count")
  private Integer paymentMethodCount;

  @Expose
  @SerializedName("last_order_date")
  private String lastOrderDate;
  /**
   * Starts as an empty list, which is what the Parcel constructor leaves here because this field
   * is not parceled; Gson replaces it with the array it reads.
   */
  @Expose
  @SerializedName("granted_role_ids")
  private List<String> grantedRoleIds = new ArrayList<>();
  @Expose
  @SerializedName("authorizations")
  private List<Authorization> authorizations = new ArrayList<>();
  @Expose
  @SerializedName("referral_code")
  private String referralCode;

  @Expose
  @SerializedName("by_referral_code")
  private String byReferralCode;

  /**
   * Reads the twelve strings in exactly the order writeToParcel writes them. Parcel values are
   * positional, so reordering or adding a read on one side only shifts every later value into the
   * wrong field.
   */
  protected Me(Parcel in) {
    storeId = in.readString();
    email = in.readString();
    displayName = in.readString();
    firstName = in.readString();
    lastName = in.readString();
    selectedStoreId = in.readString();
    id = in.readString();
    storeCardNumber = in.readString();
    lastUsedShoppingListId = in.readString();
    token = in.readString();
    // The two referral fields follow token here, although they are declared after the counts,
    // because that is where writeToParcel puts them.
    referralCode = in.readString();
    byReferralCode = in.readString();
  }

  /**
   * Android calls this to rebuild a Me from a Parcel and to allocate arrays of them.
   */
  public static final Creator<Me> CREATOR = new Creator<Me>() {
    @Override
    public Me createFromParcel(Parcel in) {
      return new Me(in);
    }

    @Override
    public Me[] newArray(int size) {
      return new Me[size];
    }
  };

  @Override
  public int describeContents() {
    // Zero, because no file descriptors are written.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(storeId);
    dest.writeString(email);
    dest.writeString(displayName);
    dest.writeString(firstName);
    dest.writeString(lastName);
    dest.writeString(selectedStoreId);
    dest.writeString(id);
    dest.writeString(storeCardNumber);
    dest.writeString(lastUsedShoppingListId);
    dest.writeString(token);
    dest.writeString(referralCode);
    dest.writeString(byReferralCode);
  }

  public String getStoreId() {
    return storeId;
  }

  public void setStoreId(String storeId) {
    this.storeId = storeId;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getSelectedStoreId() {
    return selectedStoreId;
  }

  public void setSelectedStoreId(String selectedStoreId) {
    this.selectedStoreId = selectedStoreId;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getStoreCardNumber() {
    // A missing card number becomes an empty string, so callers can call string methods without a
    // null check; the setter still stores null as given.
    if (storeCardNumber == null) {
      return "";
    }
    return storeCardNumber;
  }

  public void setStoreCardNumber(String storeCardNumber) {
    this.storeCardNumber = storeCardNumber;
  }

  public String getLastUsedShoppingListId() {
    return lastUsedShoppingListId;
  }

  public void setLastUsedShoppingListId(String lastUsedShoppingListId) {
    this.lastUsedShoppingListId = lastUsedShoppingListId;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getPrimaryAddressId() {
    return primaryAddressId;
  }

  public void setPrimaryAddressId(String primaryAddressId) {
    this.primaryAddressId = primaryAddressId;
  }

  public String getStatusId() {
    return statusId;
  }

  public void setStatusId(String statusId) {
    this.statusId = statusId;
  }

  public String getPreferredFulfillmentTypeId() {
    return preferredFulfillmentTypeId;
  }

  public void setPreferredFulfillmentTypeId(String preferredFulfillmentTypeId) {
    this.preferredFulfillmentTypeId = preferredFulfillmentTypeId;
  }

  /**
   * Returns the stored map itself, so a caller's changes to it show in this object.
   */
  public Map<String, String> getCustomAttributes() {
    return customAttributes;
  }

  public void setCustomAttributes(Map customAttributes) {
    this.customAttributes = customAttributes;
  }

  public Integer getClosedOrderCount() {
    return closedOrderCount;
  }

  public void setClosedOrderCount(Integer closedOrderCount) {
    this.closedOrderCount = closedOrderCount;
  }

  public Integer getCancelledOrderCount() {
    return cancelledOrderCount;
  }

  public void setCancelledOrderCount(Integer cancelledOrderCount) {
    this.cancelledOrderCount = cancelledOrderCount;
  }

  public Integer getFavoriteCount() {
    return favoriteCount;
  }

  public void setFavoriteCount(Integer favoriteCount) {
    this.favoriteCount = favoriteCount;
  }

  public Integer getOrderCount() {
    return orderCount;
  }

  public void setOrderCount(Integer orderCount) {
    this.orderCount = orderCount;
  }

  public Integer getPlacedOrderCount() {
    return placedOrderCount;
  }

  public void setPlacedOrderCount(Integer placedOrderCount) {
    this.placedOrderCount = placedOrderCount;
  }

  public String getLastOrderDate() {
    return lastOrderDate;
  }

  public void setLastOrderDate(String lastOrderDate) {
    this.lastOrderDate = lastOrderDate;
  }

  /**
   * Returns the live list rather than a copy, so a caller adding or removing role ids changes this
   * object.
   */
  public List<String> getGrantedRoleIds() {
    return grantedRoleIds;
  }

  public void setGrantedRoleIds(List<String> grantedRoleIds) {
    this.grantedRoleIds = grantedRoleIds;
  }

  public List<Authorization> getAuthorizations() {
    return authorizations;
  }

  public void setAuthorizations(List<Authorization> authorizations) {
    this.authorizations = authorizations;
  }

  public String getReferralCode() {
    return referralCode;
  }

  public void setReferralCode(String referralCode) {
    this.referralCode = referralCode;
  }

  public String getByReferralCode() {
    return byReferralCode;
  }

  public void setByReferralCode(String byReferralCode) {
    this.byReferralCode = byReferralCode;
  }

  public Integer getPaymentMethodCount() {
    return paymentMethodCount;
  }

  public void setPaymentMethodCount(Integer paymentMethodCount) {
    this.paymentMethodCount = paymentMethodCount;
  }

}
