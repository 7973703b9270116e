/*
 * Wraps any object as a Parcelable without writing it to the parcel: the constructor stores itself
 * in a static field, and CREATOR hands back that most recently built instance.
 */
package com.pritabex.lima.util;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableObject implements Parcelable {

    private Object mData;

    public ParcelableObject(Object obj) {
        mData = obj;
        mThis = this;
    }

    public Object getObject() {
        return mData;
    }


    public static final Parcelable.Creator<ParcelableObject> CREATOR = new Parcelable.Creator<ParcelableObject>() {
        public ParcelableObject createFromParcel(Parcel in) {
            // Ignores the parcel's contents and returns the most recently constructed wrapper.
            return mThis;
        }

        public ParcelableObject[] newArray(int size) {
            return new ParcelableObject[size];
        }
    };

    private static ParcelableObject mThis;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
