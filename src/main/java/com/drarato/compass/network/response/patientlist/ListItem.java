package com.drarato.compass.network.response.patientlist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One patient row of the patient list; it travels to the patient screens as the
 * "patient_object" extra. The parcel carries the fields in the order they are declared.
 */
public class ListItem implements Parcelable {
    private long id;
    private String firstName;
    private String lastName;
    private String dateOfBirth;
    private String gender;
    private String displayedGender;
    private String fhirResourceID;
    private String chartNumber;
    private boolean hasPhoto;
    private boolean hasCareAlerts;
    private String noteSubmitted;
    private List<String> noteCounts;
    private List<EpisodeOfCareFHIRId> episodeOfCareFHIRIds;

    protected ListItem(Parcel in) {
        id = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        dateOfBirth = in.readString();
        gender = in.readString();
        displayedGender = in.readString();
        fhirResourceID = in.readString();
        chartNumber = in.readString();
        hasPhoto = in.readByte() != 0;
        hasCareAlerts = in.readByte() != 0;
        noteSubmitted = in.readString();
        noteCounts = in.createStringArrayList();
        episodeOfCareFHIRIds = in.createTypedArrayList(EpisodeOfCareFHIRId.CREATOR);
    }

    public static final Creator<ListItem> CREATOR = new Creator<ListItem>() {
        @Override
        public ListItem createFromParcel(Parcel in) {
            return new ListItem(in);
        }

        @Override
        public ListItem[] newArray(int size) {
            return new ListItem[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getGender() {
        return gender;
    }

    public String getDisplayedGender() {
        return displayedGender;
    }

    public String getFhirResourceID() {
        return fhirResourceID;
    }

    public String getChartNumber() {
        return chartNumber;
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    public boolean getHasCareAlerts() {
        return hasCareAlerts;
    }

    public String getNoteSubmitted() {
        return noteSubmitted;
    }

    public List<String> getNoteCounts() {
        return noteCounts;
    }

    public List<EpisodeOfCareFHIRId> getEpisodeOfCareFHIRIds() {
        return episodeOfCareFHIRIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(dateOfBirth);
        dest.writeString(gender);
        dest.writeString(displayedGender);
        dest.writeString(fhirResourceID);
        dest.writeString(chartNumber);
        dest.writeByte((byte) (hasPhoto ? 1 : 0));
        dest.writeByte((byte) (hasCareAlerts ? 1 : 0));
        dest.writeString(noteSubmitted);
        dest.writeStringList(noteCounts);
        dest.writeTypedList(episodeOfCareFHIRIds);
    }
}
