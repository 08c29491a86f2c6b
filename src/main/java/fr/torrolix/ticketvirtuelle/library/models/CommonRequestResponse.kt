package fr.torrolix.ticketvirtuelle.library.models

/**
 * Envelope of a web-service reply. Each subclass declares its own "response" field for Gson and
 * overrides this property with it; T may be nullable.
 */
abstract class CommonRequestResponse<T> {
    abstract var response: T
}
