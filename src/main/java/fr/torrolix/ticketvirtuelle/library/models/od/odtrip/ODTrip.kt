/*
 * Holds a trip's token, origin and destination stops, route, price and remaining count. Gson maps
 * the JSON keys trip_token, origin and destination onto the renamed fields.
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odtrip

import android.util.Log

import com.google.gson.annotations.SerializedName

import fr.torrolix.ticketvirtuelle.library.models.od.odstation.ODStop

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Deprecated("this class is deleted", replaceWith = ReplaceWith("ODPaidTrip", ""))
data class ODTrip(
    @SerializedName("trip_token")
    val tripToken: String,
    @SerializedName("origin")
    val departureStop: ODStop,
    @SerializedName("destination")
    val arriveStop: ODStop,
    val route: ODRoute,
    val price: Float,
    val remaining: Int
){
    /**
     * Parses the receiver with DATE_FORMAT in the default locale. A null timezone keeps the
     * formatter's own zone. Any parse failure is logged and the method returns null.
     */
    fun String.getDate(timezone:TimeZone? = TimeZone.getDefault()) : Date? {
        val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        timezone?.apply {
            simpleDateFormat.timeZone = timezone
        }
        var date : Date? = null
        try {
            date = simpleDateFormat.parse(this)
        } catch (ex : Exception) {
            Log.e("Error parsing", ex.message, ex)
        }
        return date
    }

    companion object {
        private const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
    }
}
