/*
 * Carries a note's values between Android components as a Parcelable. The two public constructors
 * fill different sets of fields. writeToParcel writes timestamp, noteText, sectionType, label and
 * revised in a fixed order. CREATOR rebuilds the object through the Parcel constructor, which
 * reads those fields back in the same order. The nested PresenterType enum pairs two note
 * operations with the integers 1 and 2.
 */
package com.drarato.compass.ui.patientdetails.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteOperationsDialogModel implements Parcelable {
    private int timestamp;
    private long noteText;
    private int sectionType;
    private String label;
    private boolean revised;

    private String typeCode;

    /**
     * Sets typeCode and leaves sectionType at 0 and label null.
     */
    public NoteOperationsDialogModel(int timestamp, long noteText, String typeCode, boolean revised) {
        this.timestamp = timestamp;
        this.noteText = noteText;
        this.typeCode = typeCode;
        this.revised = revised;
    }

    /**
     * Sets sectionType and label and leaves typeCode null.
     */
    public NoteOperationsDialogModel(int timestamp, long noteText, int sectionType, String label, boolean revised) {
        this.timestamp = timestamp;
        this.noteText = noteText;
        this.sectionType = sectionType;
        this.label = label;
        this.revised = revised;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one method without
     * the other misaligns every field that follows.
     */
    protected NoteOperationsDialogModel(Parcel in) {
        timestamp = in.readInt();
        noteText = in.readLong();
        sectionType = in.readInt();
        label = in.readString();
        // revised travels as a byte: 1 for true, 0 for false.
        revised = in.readByte() != 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<NoteOperationsDialogModel> CREATOR = new Creator<NoteOperationsDialogModel>() {
        @Override
        public NoteOperationsDialogModel createFromParcel(Parcel in) {
            return new NoteOperationsDialogModel(in);
        }

        @Override
        public NoteOperationsDialogModel[] newArray(int size) {
            return new NoteOperationsDialogModel[size];
        }
    };

    public long getTimestamp() {
        return this.noteText;
    }

    public String getNoteText() {
        return typeCode;
    }

    public String getLabel() {
        return label;
    }

    public int getSectionType() {
        return sectionType;
    }

    public int getTypeCode(){ return timestamp;}

    public boolean isRevised() {
        return revised;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timestamp);
        dest.writeLong(noteText);
        dest.writeInt(sectionType);
        dest.writeString(label);
        dest.writeByte((byte) (revised ? 1 : 0));
    }

    /**
     * Each constant carries the integer that getValue returns: 1 for voiding a note and 2 for
     * revising one.
     */
    public enum PresenterType {
        PRESENTER_TYPE_VOID_NOTE(1),
        PRESENTER_TYPE_REVISE_NOTE(2);
        private int value;

        private PresenterType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
