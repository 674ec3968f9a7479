/*
 * Extends CompassResponse with a nullable Boolean returnObject, which stays null until assigned.
 */
package com.drarato.compass.network.response.usersetting

import com.drarato.compass.network.response.CompassResponse

class SaveUserSettingResponse: CompassResponse() {
    var returnObject: Boolean? = null


}
