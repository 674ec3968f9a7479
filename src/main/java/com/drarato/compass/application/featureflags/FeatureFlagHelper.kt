package com.drarato.compass.application.featureflags

/**
 * Checks on a dialysis modality type ID: 1 is in-centre hemodialysis, 2 is home hemodialysis,
 * 3, 5 and 6 are peritoneal dialysis. A null ID matches none of them.
 */
class FeatureFlagHelper {

    /**
     * Modalities without anticoagulant (medication) orders: the peritoneal ones.
     */
    fun isExcludedModality(modalityTypeId: Int) = isPeritonealDialysis(modalityTypeId)

    companion object {
        @JvmField
        val instance = FeatureFlagHelper()

        @JvmStatic
        fun isInCentreHemodialysis(modalityTypeId: Int?) = modalityTypeId == 1

        @JvmStatic
        fun isHomeHemodialysis(modalityTypeId: Int?) = modalityTypeId == 2

        @JvmStatic
        fun isPeritonealDialysis(modalityTypeId: Int?) =
            modalityTypeId == 3 || modalityTypeId == 5 || modalityTypeId == 6
    }
}
