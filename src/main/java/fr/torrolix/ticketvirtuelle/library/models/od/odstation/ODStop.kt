package fr.torrolix.ticketvirtuelle.library.models.od.odstation

/**
 * A stop of an origin-destination trip (the deprecated ODTrip's origin and destination).
 */
class ODStop
