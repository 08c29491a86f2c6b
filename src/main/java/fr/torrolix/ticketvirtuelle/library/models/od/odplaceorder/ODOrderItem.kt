/*
 * One trip in an order, identified by its trip token, with optional seat counts sent as "seats"
 * and "seats_prm".
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder

import com.google.gson.annotations.SerializedName

data class ODOrderItem(
        @SerializedName("trip_token") val tripToken: String,
        @SerializedName("seats") val seats: Int?= null,
        @SerializedName("seats_prm") val prmSeats: Int?= null
)
