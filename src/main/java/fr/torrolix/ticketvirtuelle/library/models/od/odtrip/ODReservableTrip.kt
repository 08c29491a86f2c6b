package fr.torrolix.ticketvirtuelle.library.models.od.odtrip

/**
 * A trip offered for booking in ODTripContainer.
 */
class ODReservableTrip
