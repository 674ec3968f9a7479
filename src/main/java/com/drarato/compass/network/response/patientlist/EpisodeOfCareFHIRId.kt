/*
 * Holds one episode-of-care record with its location, dialysis modality, AKI flag and admit date,
 * plus an isSelected flag, and makes it Parcelable so it can be passed through Android Bundles and
 * Intents. writeToParcel writes the fields in a fixed order, and the Parcel constructor reads them
 * back in that same order. Any field added, removed or reordered must change in both places, or
 * later reads will pick up the wrong values. isSelected is never written, so it comes back false
 * after unparceling.
 */
package com.drarato.compass.network.response.patientlist

import android.os.Parcel
import android.os.Parcelable

class EpisodeOfCareFHIRId : Parcelable {
    constructor(
        episodeOfCareID: String?,
        locationName: String?,
        dialysisModalityTypeID: Int,
        dialysisModalityType: String?,
        isAki: Boolean?,
        admitDate: String?
    ) {
        // The property initializers below run before this body, so these assignments are not
        // overwritten by the declared defaults.
        this.episodeOfCareID = episodeOfCareID
        this.locationName = locationName
        this.dialysisModalityTypeID = dialysisModalityTypeID
        this.dialysisModalityType = dialysisModalityType
        this.isAki = isAki
        this.admitDate = admitDate
    }

    var episodeOfCareID: String? = null
    var locationName: String? = null
    var dialysisModalityType: String? = null
    var dialysisModalityTypeID = 0
    var admitDate: String? = null
    var isAki: Boolean? = false
    var isSelected = false

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString())

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(episodeOfCareID)
        parcel.writeString(locationName)
        parcel.writeInt(dialysisModalityTypeID)
        parcel.writeString(dialysisModalityType)
        // A null isAki is written as a single 0; otherwise a 1 marker followed by the value
        val aki = isAki
        if (aki == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (aki) 1 else 0)
        }
        parcel.writeString(admitDate)
    }

    companion object {
        /**
         * Exposes CREATOR as a static Java field, which is where Android's Parcelable machinery
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EpisodeOfCareFHIRId> =
            object : Parcelable.Creator<EpisodeOfCareFHIRId> {
                override fun createFromParcel(parcel: Parcel): EpisodeOfCareFHIRId {
                    return EpisodeOfCareFHIRId(parcel)
                }

                override fun newArray(size: Int): Array<EpisodeOfCareFHIRId?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
