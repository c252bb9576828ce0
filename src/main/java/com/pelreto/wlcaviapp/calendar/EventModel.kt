/*
 * Holds one calendar event; Gson's SerializedName maps the snake_case JSON keys, only the address
 * and email are nullable, and recurrence details nest in RecurrenceModel.
 */
package com.pelreto.wlcaviapp.calendar

import com.google.gson.annotations.SerializedName

data class EventModel(
    val name: String,
    val description: String,
    @SerializedName("location_name") val locationName: String,
    @SerializedName("location_address") val locationAddress: String?,
    val url: String,
    @SerializedName("contact_name") val contactName: String,
    @SerializedName("contact_email") val contactEmail: String?,
    @SerializedName("contact_phone") val contactPhone: String,
    val start: String,
    val end: String,
    val duration: String,
    val recurrence: RecurrenceModel
)
