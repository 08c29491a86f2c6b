/*
 * Wraps the list of reservable trips as a CommonResponse payload.
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odtrip

import fr.torrolix.ticketvirtuelle.library.models.CommonResponse

data class ODTripContainer(
    val trips: List<ODReservableTrip>
) : CommonResponse()
