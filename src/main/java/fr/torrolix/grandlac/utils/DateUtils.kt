/*
 * Turns Dates into display text and parses timestamp strings back into Dates. Each Date extension
 * gets a fresh formatter, sets the given timezone and formats. The three getters build formats
 * from the app context, so output follows the device locale. String.getDate parses DATE_FORMAT
 * strings and logs failures instead of throwing.
 */
package fr.torrolix.grandlac.utils

import android.util.Log
import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.helper.TimeHelper
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The Z letter expects a numeric offset such as +0200.
 */
const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
const val FIVE_MINS_COUNT = 300000

fun getTimeFormat(): DateFormat =
    android.text.format.DateFormat.getTimeFormat(App.getContext())

fun getDateFormat(): DateFormat =
    android.text.format.DateFormat.getDateFormat(App.getContext())


fun getLongDateFormat(): DateFormat =
    android.text.format.DateFormat.getLongDateFormat(App.getContext())


fun Date.getTimeText(timezone: TimeZone? = TimeZone.getDefault()): String {
    val formatter = getTimeFormat()
    // A null timezone keeps the zone the formatter was created with.
    if (timezone != null) {
        formatter.timeZone = timezone
    }
    return formatter.format(this)
}

fun Date.getDateText(timezone: TimeZone? = TimeZone.getDefault()): String {
    val formatter = getDateFormat()
    if (timezone != null) {
        formatter.timeZone = timezone
    }
    return formatter.format(this)
}

fun Date.getLongDateText(timezone: TimeZone? = TimeZone.getDefault()): String {
    val formatter = getLongDateFormat()
    if (timezone != null) {
        formatter.timeZone = timezone
    }
    return formatter.format(this)
}

fun Date.getFormatText(timezone: TimeZone? = TimeZone.getDefault()): String {
    // This fixed pattern gives day/month/year order whatever the locale.
    val formatter = SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault())
    if (timezone != null) {
        formatter.timeZone = timezone
    }
    return formatter.format(this)
}


// Returns null when the string cannot be parsed
fun String.getDate(timezone: TimeZone? = TimeZone.getDefault()): Date? {
    // A new formatter per call means no SimpleDateFormat instance is shared between threads.
    val formatter = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
    if (timezone != null) {
        formatter.timeZone = timezone
    }
    return try {
        formatter.parse(this)
    } catch (e: Exception) {
        Log.e("Error parsing", e.message, e)
        null
    }
}

fun String.getTimezone(): TimeZone = TimeHelper.getTimeZoneById(this)
