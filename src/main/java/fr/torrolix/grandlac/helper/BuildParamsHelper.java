/*
 * Holds a runtime override for the virtual ticket URL. While no value has been set (or null was
 * set), virtualTickerURL falls back to ConfigurationHelper's URL.
 */
package fr.torrolix.grandlac.helper;

public class BuildParamsHelper {
    /**
     * Keep the virtual ticker url variable.
     */
    private static String VIRTUAL_TICKER_URL = null;

    public static String virtualTickerURL() {
        if (VIRTUAL_TICKER_URL == null) {
            return ConfigurationHelper.getVirtuelTicketURL();
        }

        return VIRTUAL_TICKER_URL;
    }

    public static void setVirtualTickerURL(String virtualTickerURL) {
        VIRTUAL_TICKER_URL = virtualTickerURL;
    }
}
