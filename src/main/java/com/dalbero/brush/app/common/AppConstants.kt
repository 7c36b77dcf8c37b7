/*
 * Holds shared constants used by name elsewhere: an update check period, Intent extra keys, two
 * activity request and result codes, and data field names.
 */
package com.dalbero.brush.app.common

object AppConstants {

    /**
     * 24*60*60*1000 comes to 86,400,000, which is one day in milliseconds and still fits in an
     * Int.
     */
    const val UPDATE_CHECK_PERIOD = 24*60*60*1000

    // Intent key
    const val INTENT_FILE_LOCATION = "file_location"
    const val INTENT_RECORD_DATA = "record_data"
    const val INTENT_SENSOR_DATA = "sensor_data"
    const val INTENT_WEEK_ACTIVITY_DATA = "week_activity_data"
    const val INTENT_IS_FROM_PUSH = "is_from_push"
    const val INTENT_IS_NEED_MARK_AWAY = "is_need_mark_away"
    const val INTENT_PROFILE_DATA = "profile_data"
    const val INTENT_REQUEST_MONTH_VIEW = 101
    const val INTENT_RESULT_EDIT_LIST = 102

    const val DATA_PROFILE_ID = "profileid"
    const val DATA_TIMESTAMP = "timestamp"

}
