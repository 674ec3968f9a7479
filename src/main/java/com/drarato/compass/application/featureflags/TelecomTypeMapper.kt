package com.drarato.compass.application.featureflags

/**
 * Label shown beside an access site's phone or fax number, by its telecom descriptor type ID.
 * Unknown IDs show no label.
 */
object TelecomTypeMapper {

    @JvmStatic
    fun getTelecomTypeText(descriptorTypeId: Int): String = when (descriptorTypeId) {
        1 -> "Home"
        2 -> "Work"
        3 -> "Mobile"
        else -> ""
    }
}
