/*
 * Copies each response object field for field into an AdditionalDiagnosesItem and keeps the list
 * order. A null input list yields an empty list.
 */
package com.drarato.compass.ui.patientdetails.model

import com.drarato.compass.network.response.patientdetail.AdditionalDiagnosesResponseObject

class AdditionalDiagnosesMapper {
    fun toAdditionalDiagnosesItems(list: List<AdditionalDiagnosesResponseObject>?): List<AdditionalDiagnosesItem> {
        return arrayListOf<AdditionalDiagnosesItem>().apply {
            list?.forEach {
                add(
                    AdditionalDiagnosesItem(
                        code = it.code,
                        description = it.description,
                        hcc = it.hcc,
                        isAssociatedToProvider = it.isAssociatedToProvider
                    )
                )
            }
        }
    }
}
