/*
 * Wraps the plain reminders in one array, the shape Gson saves and restores.
 */
package com.pelreto.wlcaviapp.notifications

data class RemindersModel(val reminders: Array<ReminderModel>)
