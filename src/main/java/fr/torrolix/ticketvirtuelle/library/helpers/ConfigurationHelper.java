package fr.torrolix.ticketvirtuelle.library.helpers;

/**
 * Library side of the configuration: the same network and web-service URL as the app's
 * ConfigurationHelper.
 */
public class ConfigurationHelper {

    public static int getVirtuelTicketNetworkID() {
        return 157;
    }

    public static String getVirtuelTicketURL() {
        return "https://tickets.example/ticket-universel/1.7/";
    }
}
