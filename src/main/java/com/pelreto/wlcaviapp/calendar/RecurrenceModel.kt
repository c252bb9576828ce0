/*
 * Holds an event's recurrence: an optional iCal rule string and a list of exception dates.
 */
package com.pelreto.wlcaviapp.calendar

import com.google.gson.annotations.SerializedName

data class RecurrenceModel(
    @SerializedName("rule_ical") val rule: String?,
    @SerializedName("exception_dates") val exceptionDate: List<String>
)
