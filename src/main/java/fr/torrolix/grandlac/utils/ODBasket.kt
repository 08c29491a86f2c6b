package fr.torrolix.grandlac.utils

import fr.torrolix.ticketvirtuelle.library.models.od.odcoupon.ODCoupon
import fr.torrolix.ticketvirtuelle.library.models.od.odtrip.ODBooking
import java.util.LinkedList

/**
 * Classe représentant le panier des billets à acheter
 *
 * @property odBookings LinkedList<ODBooking> les réservations de billets dans le panier
 */
class ODBasket(val odBookings: LinkedList<ODBooking> = LinkedList<ODBooking>()) {
    var odCoupon: ODCoupon? = null

    fun getTotalPrice() : Float {
        var total = 0f
        for (odBooking in odBookings) {
            // Each booking adds price times quantity, so a price of 2.5 with a quantity of 3 adds
            // 7.5.
            total += odBooking.odTrip.price * odBooking.getQuantityTotal()
        }
        // A set coupon replaces the summed total rather than being subtracted from it. For
        // example, bookings worth 7.5 with a coupon of 5 return 5.0.
        odCoupon?.let { return it.amount.toFloat() }
        return total
    }

    fun removeBooking(odBooking: ODBooking): ODBasket {
        odBookings.remove(odBooking)
        return this
    }

    fun clear() {
        odBookings.clear()
        odCoupon = null
    }
}
