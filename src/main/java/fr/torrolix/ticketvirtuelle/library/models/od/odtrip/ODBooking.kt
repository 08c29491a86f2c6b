package fr.torrolix.ticketvirtuelle.library.models.od.odtrip

/**
 * A booking in the basket: the trip and how many seats of it.
 */
@Suppress("DEPRECATION")
class ODBooking(val odTrip: ODTrip, val quantity: Int = 1) {
    fun getQuantityTotal(): Int = quantity
}
