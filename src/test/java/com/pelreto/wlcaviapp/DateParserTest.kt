/*
 * Tests DateParser against the real clock. setReminderDate should place an HH:mm:ss time today
 * when it is still ahead, and tomorrow when it has passed or equals now. Both parsers should
 * reject other forms.
 */
package com.pelreto.wlcaviapp

import com.pelreto.wlcaviapp.calendar.DateParser
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DateParserTest {
    private fun now() = Calendar.getInstance()
    private fun dayOf(calendar: Calendar) = SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
    private fun tomorrow() = now().apply { add(Calendar.DAY_OF_YEAR, 1) }

    @Test
    fun reminderTimeIsTodayWhenLaterAndTomorrowWhenPassedOrEqual() {
        val later = now().apply { add(Calendar.MINUTE, 5) }
        val laterText = SimpleDateFormat("HH:mm:ss").format(later.time)
        // This check is skipped near midnight, when five minutes later already falls on the next
        // day.
        if (dayOf(later) == dayOf(now())) {
            assertEquals(dayOf(now()), dayOf(DateParser.setReminderDate(now(), laterText)!!))
        }

        val earlier = SimpleDateFormat("HH:mm:ss").format(now().apply { add(Calendar.MINUTE, -5) }.time)
        val atEarlier = DateParser.setReminderDate(now(), earlier)!!
        assertEquals(earlier, SimpleDateFormat("HH:mm:ss").format(atEarlier.time))
        // An earlier time in hour 23 can come from just after midnight, where tomorrow's date
        // would be off by one, so that case is skipped.
        if (atEarlier.get(Calendar.HOUR_OF_DAY) < 23) assertEquals(dayOf(tomorrow()), dayOf(atEarlier))

        // The formatted string drops the 999 ms, so this time equals now to the second, and the
        // test expects such a time to count as passed.
        val current = now().apply { set(Calendar.MILLISECOND, 999) }
        val equal = DateParser.setReminderDate(current, SimpleDateFormat("HH:mm:ss").format(current.time))!!
        // current.apply moves current itself one day ahead before its date is read.
        assertEquals(dayOf(current.apply { add(Calendar.DAY_OF_YEAR, 1) }), dayOf(equal))
    }

    @Test
    fun wrongFormsGiveNullOrThrow() {
        // A time without seconds yields null. parseReminderDate takes only the MM/dd/yyyy HH:mm
        // form.
        assertNull(DateParser.setReminderDate(now(), "18:30"))
        assertEquals(
            SimpleDateFormat("MM/dd/yyyy HH:mm").parse("12/31/2030 10:15")!!.time,
            DateParser.parseReminderDate("12/31/2030 10:15")
        )
        assertThrows<NumberFormatException> { DateParser.setReminderDate(now(), "aa:bb:cc") }
        assertThrows<ParseException> { DateParser.parseReminderDate("2030-12-31 10:15") }
    }

    private inline fun <reified T : Throwable> assertThrows(noinline call: () -> Unit) {
        org.junit.Assert.assertThrows(T::class.java) { call() }
    }
}
