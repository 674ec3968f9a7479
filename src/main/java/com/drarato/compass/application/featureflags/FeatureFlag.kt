package com.drarato.compass.application.featureflags

/**
 * The app's feature flags. Each key names the flag in R.raw.feature_flags_config and in the
 * featureFlags list of the sign-in response, which FeatureFlags merges by that name.
 */
enum class FeatureFlag(val key: String) {
    PATIENT_HISTORIES("patient_histories"),
    EDIT_PROBLEM_LIST("edit_problem_list"),
    PUSH_NOTIFICATIONS("push_notifications"),
    SHOULD_IGNORE_FEATURE_FLAG("should_ignore_feature_flag"),
    UNSIGNED_NOTES("unsigned_notes"),
    DOCUMENT_SUMMARY_REPORT("document_summary_report"),
    LOCATION_FAVORITES("location_favorites"),
    HEALTH_INSURANCE("health_insurance"),
    POST_HOSPITALIZATION_TCM_CARE_ALERT("post_hospitalization_tcm_care_alert")
}
