package com.drarato.compass.network.response.onboarding

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One group of the user's settings, kept in AppSession's saved state.
 */
@Parcelize
class SettingGroup(
    var sectionID: Int? = null,
    var sectionName: String? = null
) : Parcelable
