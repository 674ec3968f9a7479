/*
 * Holds a patient's family history and social history under one nullable returnObject. Each
 * section is a set of nullable strings with its own last-updated field. SocialHistory also
 * flattens its fields into a fixed-order list through socialHistoryItemList, which is rebuilt on
 * each read.
 */
package com.drarato.compass.network.response.patientdetail

import com.drarato.compass.network.response.CompassResponse

class PatientHistoriesResponse : CompassResponse() {
    var returnObject:ReturnObject? = null

    class ReturnObject {
        var familyHistory: FamilyHistory? = null
        var socialHistory: SocialHistory? = null
    }

    class FamilyHistory {
        var childhoodExperience: String? = null
        var familyHistoryDisease: String? = null
        var lastUpdated: String? = null
    }

    class SocialHistory {
        var dialysisMeetsGoal: String? = null
        var educationLevel: String? = null
        var employment: String? = null
        var independentLiving: String? = null
        var relationshipStatus: String? = null
        var socialLastUpdated: String? = null
        var tobaccoCounseling: String? = null
        var tobaccoFrequency: String? = null
        var tobaccoLastUpdated: String? = null
        var tobaccoPacksPerDay: String? = null
        var tobaccoType: String? = null
        var tobaccoUser: String? = null
        var tobaccoYearsSmoked: String? = null
        var useOfAlcoholOrRecreationalDrugs: String? = null
        var vocationalRehabilitation: String? = null

        /**
         * Builds a new list of 15 values on every access, in an order that differs from the field
         * declarations. Tobacco fields come first, then alcohol or drug use, relationship,
         * employment, education, dialysis goal, vocational rehabilitation and independent living,
         * with socialLastUpdated last. Null fields are kept as null entries, so the size is always
         * 15 and each position stays fixed. Anything that pairs these items with labels by index
         * depends on this order, so inserting or reordering a line shifts every item after it.
         */
        val socialHistoryItemList: List<String?>
            get() {
                val socialHistoryItemList: MutableList<String?> = ArrayList()
                socialHistoryItemList.add(this.tobaccoUser)
                socialHistoryItemList.add(this.tobaccoType)
                socialHistoryItemList.add(this.tobaccoFrequency)
                socialHistoryItemList.add(this.tobaccoPacksPerDay)
                socialHistoryItemList.add(this.tobaccoYearsSmoked)
                socialHistoryItemList.add(this.tobaccoCounseling)
                socialHistoryItemList.add(this.tobaccoLastUpdated)
                socialHistoryItemList.add(this.useOfAlcoholOrRecreationalDrugs)
                socialHistoryItemList.add(this.relationshipStatus)
                socialHistoryItemList.add(this.employment)
                socialHistoryItemList.add(this.educationLevel)
                socialHistoryItemList.add(this.dialysisMeetsGoal)
                socialHistoryItemList.add(this.vocationalRehabilitation)
                socialHistoryItemList.add(this.independentLiving)
                socialHistoryItemList.add(this.socialLastUpdated)
                return socialHistoryItemList
            }
    }
}
