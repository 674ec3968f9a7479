package com.drarato.compass.network.response.patientlist;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One care alert of a patient's current dialysis schedule. The parcel carries alertType and
 * alertText, in that order.
 */
public class CareAlert implements Parcelable {
    private int alertType;
    private String alertText;

    protected CareAlert(Parcel in) {
        alertType = in.readInt();
        alertText = in.readString();
    }

    public static final Creator<CareAlert> CREATOR = new Creator<CareAlert>() {
        @Override
        public CareAlert createFromParcel(Parcel in) {
            return new CareAlert(in);
        }

        @Override
        public CareAlert[] newArray(int size) {
            return new CareAlert[size];
        }
    };

    public int getAlertType() {
        return alertType;
    }

    public String getAlertText() {
        return alertText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alertType);
        dest.writeString(alertText);
    }
}
