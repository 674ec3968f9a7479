package com.drarato.compass.ui.tableview.mvp

import com.drarato.compass.network.response.patientdetail.PdTreatmentsDetailsResponse
import com.drarato.compass.network.response.patientdetail.TreatmentsDetailsResponse
import com.drarato.compass.ui.treatment.details.TreatmentTableMapper

/**
 * Maps the PD treatments table the way the treatment tables are mapped: row headers, column
 * headers and cell rows, in this order.
 */
class TableDataMapper {
    fun mapTable(table: PdTreatmentsDetailsResponse.TreatmentsLabs): List<Any> =
        TreatmentTableMapper().mapTreatmentLabs(TreatmentsDetailsResponse.TreatmentsLabs().apply {
            flags = table.flags
            header = table.header
            rows = table.rows
        })
}
