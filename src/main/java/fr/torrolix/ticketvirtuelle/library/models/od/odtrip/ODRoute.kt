package fr.torrolix.ticketvirtuelle.library.models.od.odtrip

/**
 * The route of the deprecated ODTrip.
 */
class ODRoute
