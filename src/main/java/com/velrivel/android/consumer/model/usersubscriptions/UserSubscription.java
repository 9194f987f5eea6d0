/*
 * Holds one user's subscription record as Gson maps it from JSON through the @SerializedName keys,
 * and carries it between Android components as a Parcelable. All eight string fields are written
 * by writeToParcel and read back by the Parcel constructor in the same order, so a round trip
 * restores the whole object. Timestamps and the status stay as the raw strings received; nothing
 * here parses them.
 */
package com.velrivel.android.consumer.model.usersubscriptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserSubscription implements Parcelable {


  @Expose
  @SerializedName("id")
  private String id;

  /**
   * Kept as the raw JSON string; this class does no date parsing.
   */
  @Expose
  @SerializedName("created_at")
  private String createdAt;

  @Expose
  @SerializedName("email")
  private String email;

  /**
   * A second identifier field, separate from id; both are stored exactly as received.
   */
  @Expose
  @SerializedName("id_from_service_provider")
  private String idFromServiceProvider;

  @Expose
  @SerializedName("last_updated_at")
  private String lastUpdatedAt;

  @Expose
  @SerializedName("status_id")
  private String statusId;

  @Expose
  @SerializedName("subscription_list_id")
  private String subscriptionListId;

  @Expose
  @SerializedName("user_id")
  private String userId;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getIdFromServiceProvider() {
    return idFromServiceProvider;
  }

  public void setIdFromServiceProvider(String idFromServiceProvider) {
    this.idFromServiceProvider = idFromServiceProvider;
  }

  public String getLastUpdatedAt() {
    return lastUpdatedAt;
  }

  public void setLastUpdatedAt(String lastUpdatedAt) {
    this.lastUpdatedAt = lastUpdatedAt;
  }

  public String getStatusId() {
    return statusId;
  }

  public void setStatusId(String statusId) {
    this.statusId = statusId;
  }

  public String getSubscriptionListId() {
    return subscriptionListId;
  }

  public void setSubscriptionListId(String subscriptionListId) {
    this.subscriptionListId = subscriptionListId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * The empty public constructor lets code build a blank instance and fill it through the setters,
   * and gives Gson a constructor to call, so any field absent from the JSON stays null.
   */
  public UserSubscription() {

  }

  /**
   * Reads in exactly the order writeToParcel writes. Parcel values are positional, so a new field
   * must be added at the same place on both sides.
   */
  protected UserSubscription(Parcel in) {
    id = in.readString();
    createdAt = in.readString();
    email = in.readString();
    idFromServiceProvider = in.readString();
    lastUpdatedAt = in.readString();
    statusId = in.readString();
    subscriptionListId = in.readString();
    userId = in.readString();
  }

  /**
   * Android calls this to recreate instances and arrays of them from a Parcel.
   */
  public static final Creator<UserSubscription> CREATOR = new Creator<UserSubscription>() {
    @Override
    public UserSubscription createFromParcel(Parcel in) {
      return new UserSubscription(in);
    }

    @Override
    public UserSubscription[] newArray(int size) {
      return new UserSubscription[size];
    }
  };

  @Override
  public int describeContents() {
    // Zero, because no file descriptors are parceled.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(createdAt);
    dest.writeString(email);
    dest.writeString(idFromServiceProvider);
    dest.writeString(lastUpdatedAt);
    dest.writeString(statusId);
    dest.writeString(subscriptionListId);
    dest.writeString(userId);
  }
}
