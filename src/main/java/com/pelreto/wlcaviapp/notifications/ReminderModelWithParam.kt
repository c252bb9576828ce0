/*
 * Holds one reminder with params; its date string is parsed when the alarm is scheduled.
 */
package com.pelreto.wlcaviapp.notifications

data class ReminderModelWithParam(
    val date: String,
    val title: String,
    val subtitle: String,
    val message: String,
    val params: String,
)
