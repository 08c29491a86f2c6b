/*
 * Declares a class with no constructor arguments, fields or members, so its instances carry no
 * data.
 */
package fr.torrolix.ticketvirtuelle.library.callback

class DeviceTimingErrorEvent
