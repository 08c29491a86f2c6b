package fr.torrolix.ticketvirtuelle.library.models.logoutresponse;

/**
 * The "message" object of the logout reply; its content is not read.
 */
public class LogOutMessage {
}
