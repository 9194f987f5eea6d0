/*
 * Describes one user custom attribute as Gson reads it from JSON: its identifier, label, type and
 * a list of Option choices, and makes it Parcelable. Lookup helpers scan the options to find a
 * choice by value or by label.
 */
package com.velrivel.android.consumer.model.usercustomattributes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserCustomAttribute implements Parcelable {

  @Expose
  @SerializedName("identifier")
  private String identifier;
  @Expose
  @SerializedName("label")
  private String label;
  @Expose
  @SerializedName("options")
  private ArrayList<Option> options = new ArrayList<>();
  @Expose
  @SerializedName("type")
  private String type;

  /**
   * Reads in the write order: identifier, label, the typed Option list, then type.
   */
  protected UserCustomAttribute(Parcel in) {
    identifier = in.readString();
    label = in.readString();
    // Rebuilds each element through Option.CREATOR and replaces the initial empty list.
    options = in.createTypedArrayList(Option.CREATOR);
    type = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(identifier);
    dest.writeString(label);
    dest.writeTypedList(options);
    dest.writeString(type);
  }

  public static final Creator<UserCustomAttribute> CREATOR = new Creator<UserCustomAttribute>() {
    @Override
    public UserCustomAttribute createFromParcel(Parcel in) {
      return new UserCustomAttribute(in);
    }

    @Override
    public UserCustomAttribute[] newArray(int size) {
      return new UserCustomAttribute[size];
    }
  };

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public ArrayList<Option> getOptions() {
    return options;
  }

  public void setOptions(ArrayList<Option> options) {
    this.options = options;
  }

  public Option getOptionByValue(String value) {
    // Linear scan that returns the first option whose value equals the argument, so with duplicate
    // values the earliest wins; returns null when none match.
    for (Option o : options) {
      if (o.getValue().equals(value)) {
        return o;
      }
    }
    return null;
  }

  public Option getOptionByLabel(String label) {
    // The same first-match scan, on labels.
    for (Option o : options) {
      if (o.getLabel().equals(label)) {
        return o;
      }
    }
    return null;
  }

  public String getType() {
    // A null type becomes an empty string for callers.
    if (type == null) {
      return "";
    }
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
