/*
 * A parcelable data record for one location. Parcelize writes and reads only the primary
 * constructor's properties, and the data class compares records by those same properties.
 */
package com.drarato.compass.network.response.locations

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class LocationsReturnObject(
    var id: Long? = 0,

    var clinicID: String? = null,

    var locationName: String? = null,

    var distance: Long? = 0,

    var locationPOSTypeID: String? = null,

    var locationDate: String? = null,

    var isSelected: Boolean? = false,

    var permissions:ArrayList<Int>? = null,


    var isFavorite: Boolean? = false
) : Parcelable{

    /**
     * This runs the all-default primary constructor, then sets the name and clinic. It takes
     * locationName first, while the next two constructors take clinicID first.
     */
    constructor(locationName: String?, clinicID: String?): this(){
        this.locationName = locationName
        this.clinicID = clinicID
    }

    /**
     * It sets the clinic first, then the name and isSelected; isFavorite keeps its false default.
     */
    constructor(clinicID: String?, locationName: String?, isSelected: Boolean?): this(){
        this.clinicID = clinicID
        this.locationName = locationName
        this.isSelected = isSelected
    }

    constructor(clinicID: String?, locationName: String?, isSelected: Boolean?, isFavorite: Boolean?):
            this(){
        this.clinicID = clinicID
        this.locationName = locationName
        this.isSelected = isSelected
        this.isFavorite = isFavorite
    }
}
