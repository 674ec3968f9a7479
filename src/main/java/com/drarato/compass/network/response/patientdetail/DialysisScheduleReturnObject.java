package com.drarato.compass.network.response.patientdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarato.compass.network.response.patientlist.CareAlert;

import java.util.List;

/**
 * A patient's current dialysis schedule (the returnObject of DialysisScheduleInfoResponse). It
 * travels between the patient and note screens in intents. The parcel carries the fields in the
 * order they are declared.
 */
public class DialysisScheduleReturnObject implements Parcelable {
    private Boolean onTransplantList;
    private String primaryCauseOfRenalFailure;
    private String vbp;
    private String dialysisStartDate;
    private String locationName;
    private String schedule;
    private String shift;
    /**
     * Day flags default to false, so a day never set reads as not scheduled.
     */
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;
    private String externalKey;
    /**
     * Defaults to 0, so an unset value cannot be told apart from an actual 0.
     */
    private int dialysisModalityTypeID;
    private String dialysisModalityType;
    private Boolean isAki;
    private String providerFirstName;
    private String providerLastName;
    private String primaryInsurancePlan;
    private SpecialAlert specialAlert;
    private List<String> careAlerts;
    private List<CareAlert> patientCareAlerts;

    protected DialysisScheduleReturnObject(Parcel in) {
        onTransplantList = (Boolean) in.readValue(Boolean.class.getClassLoader());
        primaryCauseOfRenalFailure = in.readString();
        vbp = in.readString();
        dialysisStartDate = in.readString();
        locationName = in.readString();
        schedule = in.readString();
        shift = in.readString();
        monday = in.readByte() != 0;
        tuesday = in.readByte() != 0;
        wednesday = in.readByte() != 0;
        thursday = in.readByte() != 0;
        friday = in.readByte() != 0;
        saturday = in.readByte() != 0;
        sunday = in.readByte() != 0;
        externalKey = in.readString();
        dialysisModalityTypeID = in.readInt();
        dialysisModalityType = in.readString();
        isAki = (Boolean) in.readValue(Boolean.class.getClassLoader());
        providerFirstName = in.readString();
        providerLastName = in.readString();
        primaryInsurancePlan = in.readString();
        specialAlert = in.readParcelable(SpecialAlert.class.getClassLoader());
        careAlerts = in.createStringArrayList();
        patientCareAlerts = in.createTypedArrayList(CareAlert.CREATOR);
    }

    public static final Creator<DialysisScheduleReturnObject> CREATOR = new Creator<DialysisScheduleReturnObject>() {
        @Override
        public DialysisScheduleReturnObject createFromParcel(Parcel in) {
            return new DialysisScheduleReturnObject(in);
        }

        @Override
        public DialysisScheduleReturnObject[] newArray(int size) {
            return new DialysisScheduleReturnObject[size];
        }
    };

    public Boolean getOnTransplantList() {
        return onTransplantList;
    }

    public String getPrimaryCauseOfRenalFailure() {
        return primaryCauseOfRenalFailure;
    }

    public String getVbp() {
        return vbp;
    }

    public String getDialysisStartDate() {
        return dialysisStartDate;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getShift() {
        return shift;
    }

    public boolean isMonday() {
        return monday;
    }

    public boolean isTuesday() {
        return tuesday;
    }

    public boolean isWednesday() {
        return wednesday;
    }

    public boolean isThursday() {
        return thursday;
    }

    public boolean isFriday() {
        return friday;
    }

    public boolean isSaturday() {
        return saturday;
    }

    public boolean isSunday() {
        return sunday;
    }

    public String getExternalKey() {
        return externalKey;
    }

    public int getDialysisModalityTypeID() {
        return dialysisModalityTypeID;
    }

    public String getDialysisModalityType() {
        return dialysisModalityType;
    }

    public Boolean isAki() {
        return isAki;
    }

    public String getProviderFirstName() {
        return providerFirstName;
    }

    public String getProviderLastName() {
        return providerLastName;
    }

    public String getPrimaryInsurancePlan() {
        return primaryInsurancePlan;
    }

    public SpecialAlert getSpecialAlert() {
        return specialAlert;
    }

    public List<String> getCareAlerts() {
        return careAlerts;
    }

    public List<CareAlert> getPatientCareAlerts() {
        return patientCareAlerts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(onTransplantList);
        dest.writeString(primaryCauseOfRenalFailure);
        dest.writeString(vbp);
        dest.writeString(dialysisStartDate);
        dest.writeString(locationName);
        dest.writeString(schedule);
        dest.writeString(shift);
        dest.writeByte((byte) (monday ? 1 : 0));
        dest.writeByte((byte) (tuesday ? 1 : 0));
        dest.writeByte((byte) (wednesday ? 1 : 0));
        dest.writeByte((byte) (thursday ? 1 : 0));
        dest.writeByte((byte) (friday ? 1 : 0));
        dest.writeByte((byte) (saturday ? 1 : 0));
        dest.writeByte((byte) (sunday ? 1 : 0));
        dest.writeString(externalKey);
        dest.writeInt(dialysisModalityTypeID);
        dest.writeString(dialysisModalityType);
        dest.writeValue(isAki);
        dest.writeString(providerFirstName);
        dest.writeString(providerLastName);
        dest.writeString(primaryInsurancePlan);
        dest.writeParcelable(specialAlert, flags);
        dest.writeStringList(careAlerts);
        dest.writeTypedList(patientCareAlerts);
    }

    /**
     * A schedule-wide alert shown above the patient's details, with a longer description.
     */
    public static class SpecialAlert implements Parcelable {
        private String label;
        private String description;

        protected SpecialAlert(Parcel in) {
            label = in.readString();
            description = in.readString();
        }

        public static final Creator<SpecialAlert> CREATOR = new Creator<SpecialAlert>() {
            @Override
            public SpecialAlert createFromParcel(Parcel in) {
                return new SpecialAlert(in);
            }

            @Override
            public SpecialAlert[] newArray(int size) {
                return new SpecialAlert[size];
            }
        };

        public String getLabel() {
            return label;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(label);
            dest.writeString(description);
        }
    }
}
