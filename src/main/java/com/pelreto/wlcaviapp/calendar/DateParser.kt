package com.pelreto.wlcaviapp.calendar

import java.text.SimpleDateFormat
import java.util.Calendar

internal const val HOUR_OF_DAY_POSITION = 0

/**
 * "HH:mm:ss" split on ":" gives exactly 3 parts.
 */
internal const val TIME_ARRAY_SIZE = 3

internal const val MINUTE_POSITION = 1

internal const val SECOND_POSITION = 2

internal const val ONE_DAY = 1

/**
 * An utilities class for parsing and handling all date related functions.
 *
 */
object DateParser {

    /**
     * Parse the date time and return as milliseconds
     */
    fun parseReminderDate(date: String): Long? {
        // The text is read in the device's default time zone. Text that doesn't match the pattern
        // throws ParseException instead of returning null.
        val parsedDate = SimpleDateFormat("MM/dd/yyyy HH:mm").parse(date)
        return parsedDate?.time
    }

    /**
     * Accepts a Calendar instance set at the current time and a time string figure out the time
     * for the reminder. If reminder time is before current time, the reminder time is set for
     * tomorrow.
     */
    fun setReminderDate(currentTime: Calendar, reminderTime: String): Calendar? {
        val pattern = ":"
        val timeArray = Regex(pattern).split(reminderTime)
        // The input must be "HH:mm:ss". For example, "18:30" splits into 2 parts and returns null.
        // Non-numeric parts make toInt() throw.
        if (timeArray.isEmpty() || timeArray.size != TIME_ARRAY_SIZE) {
            return null
        }
        val reminderHour = timeArray[HOUR_OF_DAY_POSITION].toInt()
        val reminderMinute = timeArray[MINUTE_POSITION].toInt()
        val reminderSecond = timeArray[SECOND_POSITION].toInt()

        // The date and milliseconds come from now, not from currentTime. currentTime is used only
        // for the comparison.
        val reminderCalendar = Calendar.getInstance()
        reminderCalendar.set(Calendar.HOUR_OF_DAY, reminderHour)
        reminderCalendar.set(Calendar.MINUTE, reminderMinute)
        reminderCalendar.set(Calendar.SECOND, reminderSecond)
        // If it's already passed current time, set the day as tomorrow
        if (shouldSetForTomorrow(reminderCalendar, currentTime)) {
            // Because of the <= check, a time equal to now also moves to the next day.
            reminderCalendar.add(Calendar.DAY_OF_WEEK, ONE_DAY)
        }
        return reminderCalendar
    }

    /**
     * Check if the reminder time is before current time. If it's already passed current time, then
     * should set the reminder for tomorrow.
     */
    private fun shouldSetForTomorrow(
        reminderCalendar: Calendar,
        currentTimeCalendar: Calendar
    ): Boolean = reminderCalendar.timeInMillis <= currentTimeCalendar.timeInMillis
}
