/*
 * Wraps one EventModel under an event property.
 */
package com.pelreto.wlcaviapp.calendar

data class CalendarEventModel(
    val event: EventModel
)
