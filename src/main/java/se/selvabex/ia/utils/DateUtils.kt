/*
 * Tells whether a Date falls on today or yesterday in the default time zone. It truncates both the
 * date and a reference Calendar to midnight and then compares the two.
 */
package se.selvabex.ia.utils

import java.util.Calendar
import java.util.Date

object DateUtils {
    @JvmStatic
    fun isYesterday(date: Date): Boolean = with(Calendar.getInstance()) {
        // Stepping back a day before truncating gives yesterday's midnight; Calendar rolls over
        // month ends, so on 1 March the reference becomes the last day of February.
        add(Calendar.DATE, -1)
        val dateToBeChecked = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.MILLISECOND, 0)
        }
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.MILLISECOND, 0)
        // Equal midnights mean the same calendar day, so any time on that day matches.
        dateToBeChecked.compareTo(this) == 0
    }

    @JvmStatic
    fun isToday(date: Date): Boolean = with(Calendar.getInstance()) {
        val dateToBeChecked = Calendar.getInstance().apply {
            time = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            set(Calendar.MINUTE, 0)
        }
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.MILLISECOND, 0)
        dateToBeChecked.compareTo(this) == 0
    }
}
