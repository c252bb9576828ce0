/*
 * Schedules reminder alarms with AlarmManager and keeps them in shared preferences so they can be
 * cancelled or restored. Each batch call first cancels every alarm of both kinds. It then gives
 * each reminder a random id below 1000 that is unique within the batch, and that id is the
 * PendingIntent request code. Finally it saves the id list and the whole model as JSON. The
 * WithoutCallback variants reload that JSON and run the same batch path, and resetReminder re-arms
 * a fired plain reminder by swapping its id in the stored list.
 */
package com.pelreto.wlcaviapp.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.google.gson.Gson
import com.pelreto.wlcaviapp.calendar.DateParser
import com.pelreto.wlcaviapp.util.getReminderIdsList
import com.pelreto.wlcaviapp.util.getReminderWithParamsIdsList
import com.pelreto.wlcaviapp.util.getSharedPreferences
import com.pelreto.wlcaviapp.util.put
import java.util.Calendar
import java.util.Random
import timber.log.Timber

object ReminderScheduler {
    /**
     * A null model does nothing and keeps existing alarms. errorHandler runs once for each
     * reminder whose time DateParser cannot set, and that reminder's id is still stored.
     */
    fun scheduleReminders(context: Context, remindersModel: RemindersModel?, errorHandler: (() -> Unit)?) {
        remindersModel?.let { reminders ->
            cancelAllReminders(context)
            cancelAllRemindersWithParams(context)
            val remindersIdList = mutableListOf<Int>()
            reminders.reminders.forEach { reminder ->
                val uniqueId = generateSequence { Random().nextInt(1000) }.first { it !in remindersIdList }
                remindersIdList.add(uniqueId)
                scheduleReminder(context, uniqueId, reminder, errorHandler)
            }
            // Stored as a comma-and-space separated string, not JSON; for example, ids 12 and 7
            // become "12, 7".
            val remindersIdJsonString = remindersIdList.joinToString()
            put(context.getSharedPreferences(), "reminders_id", remindersIdJsonString)

            // Saving the whole model is what lets scheduleRemindersWithoutCallback rebuild the
            // alarms later.
            val remindersJsonString = Gson().toJson(reminders)
            put(context.getSharedPreferences(), "reminders", remindersJsonString)
        }
    }

    /**
     * Same flow as scheduleReminders for reminders with params, but it stores the ids and the
     * model under the _with_params keys.
     */
    fun scheduleRemindersWithParams(context: Context, remindersModel: RemindersModelWithParams?, errorHandler: (() -> Unit)?) {
        remindersModel?.let { reminders ->
            cancelAllReminders(context)
            cancelAllRemindersWithParams(context)
            val remindersIdList = mutableListOf<Int>()
            reminders.reminders.forEach { reminder ->
                val uniqueId = generateSequence { Random().nextInt(1000) }.first { it !in remindersIdList }
                remindersIdList.add(uniqueId)
                scheduleReminderWithParams(context, uniqueId, reminder, errorHandler)
            }
            val remindersIdJsonString = remindersIdList.joinToString()
            put(context.getSharedPreferences(), "reminders_id_with_params", remindersIdJsonString)

            val remindersJsonString = Gson().toJson(reminders)
            put(context.getSharedPreferences(), "reminders_with_params", remindersJsonString)
        }
    }

    /**
     * If the stored value is missing or empty, or Gson throws or returns null, the model stays
     * null and scheduleReminders leaves everything as is.
     */
    fun scheduleRemindersWithoutCallback(context: Context) {
        var remindersModel: RemindersModel? = null
        try {
            remindersModel =
                Gson().fromJson(context.getSharedPreferences().getString("reminders", ""), RemindersModel::class.java)
        } catch (ignored: Exception) {
        }

        scheduleReminders(context, remindersModel, null)
    }

    /**
     * Restores reminders with params from their own key, handling a missing or bad value the same
     * way as the plain path.
     */
    fun scheduleRemindersWithoutCallbackWithParams(context: Context) {
        var remindersModel: RemindersModelWithParams? = null
        try {
            remindersModel =
                Gson().fromJson(context.getSharedPreferences().getString("reminders_with_params", ""), RemindersModelWithParams::class.java)
        } catch (ignored: Exception) {
        }

        scheduleRemindersWithParams(context, remindersModel, null)
    }

    private fun scheduleReminder(
        context: Context,
        uniqueId: Int,
        reminder: ReminderModel,
        errorHandler: (() -> Unit)?,
    ) {
        // A null result means the time string could not be applied to the current calendar; then
        // no alarm is set and only errorHandler runs.
        val reminderTime = DateParser.setReminderDate(Calendar.getInstance(), reminder.time)
        if (reminderTime != null) {
            val receiver = ComponentName(context, ReminderReceiver::class.java)
            // cancelAllReminders disables this receiver, so it is enabled again before any alarm
            // is set for it.
            context.packageManager.setComponentEnabledSetting(
                receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            // ReminderReceiver reads these extras back: the texts for the notification, and time
            // and id for rescheduling.
            val alarmIntent = Intent(context, ReminderReceiver::class.java).putExtra("time", reminder.time)
                .putExtra("title", reminder.title).putExtra("subtitle", reminder.subtitle)
                .putExtra("message", reminder.message).putExtra("id", uniqueId)
            // PendingIntent matching ignores extras, so cancelReminder finds this one with a bare
            // intent to the same receiver and the same request code.
            val alarmPendingIntent = PendingIntent.getBroadcast(
                context, uniqueId, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Sets an exact wake-up alarm at the computed wall-clock millis, and it may fire while
            // the device is idle.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminderTime.timeInMillis, alarmPendingIntent)
            Timber.i("Here reminder ${reminder.message}")
        } else {
            errorHandler?.invoke()
        }
    }
    private fun scheduleReminderWithParams(
        context: Context,
        uniqueId: Int,
        reminder: ReminderModelWithParam,
        errorHandler: (() -> Unit)?,
    ) {
        // The date is parsed to epoch millis or null. The receiver is enabled and the
        // PendingIntent built either way, but no alarm is set when the result is null.
        val reminderTime = DateParser.parseReminderDate(reminder.date)
        val receiver = ComponentName(context, ReminderWithParamsReceiver::class.java)
        context.packageManager.setComponentEnabledSetting(
            receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
        val alarmIntent = Intent(context, ReminderWithParamsReceiver::class.java).putExtra("time", reminder.date)
            .putExtra("title", reminder.title).putExtra("subtitle", reminder.subtitle)
            .putExtra("message", reminder.message).putExtra("id", uniqueId)
            .putExtra("params", reminder.params)
        val alarmPendingIntent = PendingIntent.getBroadcast(
            context, uniqueId, alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        reminderTime?.let {alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, it, alarmPendingIntent)}
        Timber.i("Here reminder ${reminder.message}")
    }

    private fun scheduleReminderWithoutCallback(context: Context, uniqueId: Int, reminder: ReminderModel) {
        scheduleReminder(context, uniqueId, reminder, null)
    }

    /**
     * Replaces the fired id in the stored list with a fresh one and arms the same reminder under
     * it; the saved reminders JSON is left as is. remove() drops only the first equal entry.
     */
    fun resetReminder(context: Context, reminderId: String, reminderModel: ReminderModel) {
        val reminderIdList = mutableListOf<String>()
        reminderIdList.addAll(context.getReminderIdsList())
        reminderIdList.remove(reminderId)
        // Candidates are compared by their string form, because the stored list holds strings.
        val resetReminderId = generateSequence { Random().nextInt(1000) }.first { it.toString() !in reminderIdList }
        reminderIdList.add(resetReminderId.toString())
        put(context.getSharedPreferences(), "reminders_id", reminderIdList.joinToString())
        scheduleReminderWithoutCallback(context, resetReminderId, reminderModel)
    }

    /**
     * Acts only when ids are stored. It disables ReminderReceiver, cancels each stored alarm, and
     * clears both the id list and the saved model.
     */
    private fun cancelAllReminders(context: Context) {
        val sharedPreferences = context.getSharedPreferences()
        if (sharedPreferences.getString("reminders_id", "")!!.isNotEmpty()) {
            val alarmIntent = Intent(context, ReminderReceiver::class.java)
            val receiver = ComponentName(context, ReminderReceiver::class.java)
            context.packageManager.setComponentEnabledSetting(
                receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Each id goes through toInt, so an entry that is not an integer throws here.
            context.getReminderIdsList().forEach { reminderId ->
                cancelReminder(context, reminderId.toInt(), alarmIntent, alarmManager)
            }
            put(context.getSharedPreferences(), "reminders_id", "")
            put(context.getSharedPreferences(), "reminders", "")
        }
    }
    /**
     * Mirrors cancelAllReminders for ReminderWithParamsReceiver and the _with_params keys.
     */
    private fun cancelAllRemindersWithParams(context: Context) {
        val sharedPreferences = context.getSharedPreferences()
        if (sharedPreferences.getString("reminders_id_with_params", "")!!.isNotEmpty()) {
            val alarmIntent = Intent(context, ReminderWithParamsReceiver::class.java)
            val receiver = ComponentName(context, ReminderWithParamsReceiver::class.java)
            context.packageManager.setComponentEnabledSetting(
                receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            context.getReminderWithParamsIdsList().forEach { reminderId ->
                cancelReminder(context, reminderId.toInt(), alarmIntent, alarmManager)
            }
            put(context.getSharedPreferences(), "reminders_id_with_params", "")
            put(context.getSharedPreferences(), "reminders_with_params", "")
        }
    }

    /**
     * Builds a PendingIntent that matches the scheduled one, removes its alarm, and then cancels
     * the PendingIntent itself.
     */
    private fun cancelReminder(context: Context, reminderId: Int, alarmIntent: Intent, alarmManager: AlarmManager) {
        val pendingIntent = PendingIntent.getBroadcast(
            context, reminderId, alarmIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }
}
