/*
 * Reminder data with a time string and display texts.
 */
package com.pelreto.wlcaviapp.notifications

data class ReminderModel(
    val time: String,
    val title: String,
    val subtitle: String,
    val message: String,
)
