package com.bridato.syncdrive.android.model.nab.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One storage plan of the contacts backup account ("feature code"), with its online storage quota
 * in bytes, as the account summary lists them under available_feature_codes.
 */
public class Feature implements Parcelable {

    public String featureCode;

    public long quota;

    public Feature() {
    }

    public Feature(String featureCode, long quota) {
        this.featureCode = featureCode;
        this.quota = quota;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(featureCode);
        dest.writeLong(quota);
    }

    public static final Parcelable.Creator<Feature> CREATOR = new Parcelable.Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            return new Feature(source.readString(), source.readLong());
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
}
