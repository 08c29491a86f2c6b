/*
 * Holds an error code and description in package-private fields with no accessors.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

public class DeauthorizedUserEvent {

    int errorCode;
    String errorDescription;
}
