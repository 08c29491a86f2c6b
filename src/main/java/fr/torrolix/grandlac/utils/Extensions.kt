/*
 * Kotlin extension helpers for the app, with no shared state among them. The ticket helpers
 * compare the current time with the ticket's start and end dates, parsed in the zone returned by
 * getZone, and format elapsed or remaining time as minutes and seconds. The other helpers cover
 * view visibility, text colour against a background, non-scrolling layout managers, fragment
 * transactions, logging, date strings, file copies, toasts and text listeners. Each helper reads
 * the clock when it is called, so repeated calls can give different results.
 */
package fr.torrolix.grandlac.utils

import android.content.Context
import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.graphics.ColorUtils
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.helper.Logger
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Built on first read from App.getScoopInstance(), so that instance must exist before anything
 * reads this value; later reads reuse the same context.
 */
val contextApp: Context by lazy { App.getScoopInstance().applicationContext }

fun TorrolixTicket.isExpire(): Boolean {
    val timezone = getZone()
    val now = Calendar.getInstance(timezone).time
    // ticketEndDate wins over endDate; when neither gives a date the ticket counts as expired, so
    // a ticket without an end date is never seen as still valid.
    return (ticketInfo?.ticketEndDate?.getDate(timezone) ?: ticketInfo?.endDate?.getDate(timezone))?.let {
        now.after(it)
    } ?: true
}

fun View.visibleOrGone(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}
/**
 * Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE; postInvalidate asks for a
 * redraw and may be called off the UI thread.
 */
fun View.toogleVisibleGone() {
    visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    postInvalidate()
}

fun Context.getNonScrollableLinearLayout(orientation: Int): LinearLayoutManager {
    // Items keep normal, non-reversed order, and both scroll checks return false, so the
    // RecyclerView using this manager does not scroll its content itself.
    return object : LinearLayoutManager(this, orientation, false) {
        override fun canScrollVertically(): Boolean {
            return false
        }
        override fun canScrollHorizontally(): Boolean {
            return false
        }
    }
}

fun TorrolixTicket.isValidationExpire(): Boolean {
    val timezone = getZone()
    val now = Calendar.getInstance(timezone).time
    // Unlike isExpire, only endDate is read here, with no ticketEndDate fallback and no default
    // result.
    return now.after(ticketInfo?.endDate?.getDate(timezone))
}

fun TorrolixTicket.getTime(): String {
    val now = Date()
    val previousDate = ticketInfo?.startDate?.getDate() ?: now
    // Elapsed time is shown as whole minutes, then the remaining seconds: 125000 ms gives 2min5s.
    // With no start date, previousDate equals now, giving 0min0s.
    return "${(now.time - previousDate.time) / 1000 / 60}min${(now.time - previousDate.time) / 1000 % 60}s"
}

fun TorrolixTicket.getValidationText(): String {
    val timezone = getZone()
    val compostMsg = App.getContext().resources.getString(R.string.common_label_compost)
    val expiredMsg = App.getContext().resources.getString(R.string.common_label_expired)
    // trimMargin strips everything up to the | on the second line, so the result is exactly two
    // lines: the compost label with the start date, then the expired label with the end date.
    return """$compostMsg : ${ticketInfo?.startDate?.getDate(timezone)?.getFormatText()}
        |$expiredMsg :${ticketInfo?.endDate?.getDate(timezone)?.getFormatText()}
    """.trimMargin()
}

// Time left in the five minutes following the validation start, empty once they are over
fun TorrolixTicket.getFiveMinTime(): String {
    val timezone = getZone()
    val now = Calendar.getInstance(timezone).time
    val previousDate = ticketInfo?.startDate?.getDate(timezone)
    if (previousDate != null) {
        // Five minutes is 300000 ms. For example, 200000 ms elapsed leaves 100000 ms, shown as
        // 1min40s. Exactly 300000 ms gives 0min0s, and anything longer gives an empty string.
        val maxTime =  now.time -  previousDate.time
        val fiveMin: Long = 5 * 60 * 1000
        return if (maxTime > fiveMin) ""
        else "${(fiveMin - maxTime) / 1000 / 60}min${(fiveMin - maxTime) / 1000 % 60}s"
    }
    return ""

}

fun ProductMyTickets.isValidationExpire(): Boolean
{
    val now = Date()
    // Dates are read here without a timezone argument, unlike the TorrolixTicket variants.
    return now.after(myTickets.ticketInfo.endDate?.getDate())
}

fun ProductMyTickets.isInValidation(): Boolean
{
    val now = Date()
    val startValidationDate = myTickets.ticketInfo?.startDate
    val endValidationDate = myTickets.ticketInfo?.endDate
    if (startValidationDate != null && endValidationDate != null) {
        // The bounds are strict, so the exact start or end instant falls outside the window.
        return now.after(startValidationDate.getDate()) && now.before(endValidationDate.getDate())
    }
    return false
}

fun TorrolixTicket.isInValidation(): Boolean
{
    val timezone = getZone()
    val startValidationDate = ticketInfo?.startDate?.getDate(timezone)
    // The clock is pushed one second ahead, so the window opens and closes one second earlier than
    // with the raw time.
    val now = Date(System.currentTimeMillis() + 1000)
    val endValidationDate =  ticketInfo?.endDate?.getDate(timezone)

    if (startValidationDate != null && endValidationDate != null) {
        return now.after(startValidationDate) && now.before(endValidationDate)
    }
    return false
}

// Ticket info timezone first, then the ticket's own timezone
fun TorrolixTicket.getZone(): TimeZone {
    return ticketInfo?.timezone?.getTimezone() ?: timezone.getTimezone()
}

fun FragmentTransaction.hideSafe(fragment: Fragment?): FragmentTransaction {
    // Lets callers chain hide calls with a fragment that may be absent; a null fragment leaves the
    // transaction unchanged.
    if (fragment != null)
        return hide(fragment)
    else return this
}

fun String.log() {
    Logger.d("Ticket Debug", this)
}

/**
 * All three overloads log under the same tag; the String and Throwable versions are chosen when
 * the receiver's static type matches, and any other type goes through toString.
 */
fun Any.log() {
    Logger.d("Ticket Debug", this.toString())
}

fun Throwable.log() {
    Logger.e("Ticket Debug", this)
}

fun Int.getTintTextColor(): Int {
    // Pure blue, with a luminance of about 0.07, gets white text; pure yellow, at about 0.93, gets
    // black.
    return if (ColorUtils.calculateLuminance(this) < 0.5) Color.WHITE
    else Color.BLACK
}

fun TextView.setTintColor(parentColor: Int) {
    setTextColor(parentColor.getTintTextColor())
}

// Deep copy through a Parcel, falling back to defaultValue on failure
private inline fun <reified T : Parcelable> T?.cloneParcelable(defaultValue: T): T {
    var result: T = defaultValue
    if (this != null) {
        try {
            val parcel = Parcel.obtain()
            // writeValue records the object's class, so readValue with T's class loader rebuilds a
            // separate instance; the read needs the position reset to 0 first.
            parcel.writeValue(this)
            parcel.setDataPosition(0)
            result = parcel.readValue(T::class.java.classLoader) as T
            parcel.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return result
}

/**
 * Each character is replaced on its own, so "a-b c" becomes "a_b_c"; accented letters are replaced
 * too.
 */
fun String.replaceNonAlphaNumericCharacters(replaceWith: String = "_") : String = replace("[^A-Za-z0-9]".toRegex(), replaceWith)

fun getDateAndTime(stringDate: String?): String {
    // Input is read as year-month-day, a literal T, then time, with no zone; output keeps only
    // day/month/two-digit year. Null input or a parse failure returns an empty string.
    val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
    stringDate?.let {
        return try {
            val date = fmt.parse(it)
            val fmtOut = SimpleDateFormat("dd/MM/yy", Locale.getDefault())
            fmtOut.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
            ""
        }
    }
    return ""
}

@Throws(IOException::class)
fun File.copyInputStreamToFile(inputStream: InputStream) {
    // use closes both streams, even when copyTo throws; the target file is overwritten from the
    // start.
    inputStream.use { input ->
        this.outputStream().use { fileOut ->
            input.copyTo(fileOut)
        }
    }
}

fun Context.makeShortToast(msgResId: Int) {
    Toast.makeText(applicationContext, applicationContext.getString(msgResId), Toast.LENGTH_SHORT)
        .show()
}


fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    // Each call adds another watcher, so two calls run both callbacks. Only afterTextChanged is
    // forwarded; a null Editable becomes the text "null".
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun Boolean.toInt() = if (this) 1 else 0
