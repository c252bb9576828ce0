/*
 * Wraps the reminders with params in one array, the shape Gson saves and restores.
 */
package com.pelreto.wlcaviapp.notifications

data class RemindersModelWithParams(val reminders: Array<ReminderModelWithParam>)
