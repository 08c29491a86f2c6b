/*
 * Exposes static configuration values. Each getter returns its private field when that field is
 * non-null and a built-in default otherwise. Nothing in this class assigns those fields, so here
 * every getter yields its default.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;

public class ConfigurationHelper {
    private static String CLIENT_URL;

    private static Boolean IS_DEBUG;
    private static Boolean IS_PROFILING_ENABLED;

    private static Double GEOLOCALISATION_LAT_MIN;
    private static Double GEOLOCALISATION_LAT_MAX;
    private static Double GEOLOCALISATION_LNG_MIN;
    private static Double GEOLOCALISATION_LNG_MAX;
    private static Float GEOLOCALISATION_ZOOM;
    private static Double GEOLOCALISATION_LAT;
    private static Double GEOLOCALISATION_LNG;
    private static Integer PARAM_PRESELECT_PROFIL_STATUS;

    private static Integer TICKETVIRTUEK_NETWORK_ID;
    private static String TICKETVIRTUEK_URL;

    private static String LEMONWAY_URL_REDIRECT;
    private static String LEMONWAY_URL_ERROR;
    private static String LEMONWAY_URL_SUCCESS;

    /**
     * Constant true, with no backing field.
     */
    public static boolean isAppEvent() { return true; }

    public static boolean isDebug() {
        return IS_DEBUG != null ? IS_DEBUG : false;
    }

    public static boolean isProfilingEnabled() {
        return IS_PROFILING_ENABLED != null ? IS_PROFILING_ENABLED : false;
    }

    public static String getLeymonWaySuccessURL() {
        // The three payment redirect defaults share one relative page and differ only by their
        // query string.
        return LEMONWAY_URL_SUCCESS != null ? LEMONWAY_URL_SUCCESS : "redirect.html?success";
    }

    public static String getLeymonWayErrorURL() {
        return LEMONWAY_URL_ERROR != null ? LEMONWAY_URL_ERROR : "redirect.html?error";
    }

    public static String getLeymonWayRedirectionURL() {
        return LEMONWAY_URL_REDIRECT != null ? LEMONWAY_URL_REDIRECT : "redirect.html?cancel";
    }

    /**
     * Falls back to an absolute ticket service URL when no value is configured.
     */
    public static String getVirtuelTicketURL() {return TICKETVIRTUEK_URL != null ? TICKETVIRTUEK_URL : "https://tickets.example/ticket-universel/1.7/"; }

    public static int getVirtuelTicketNetworkID() {return TICKETVIRTUEK_NETWORK_ID != null ? TICKETVIRTUEK_NETWORK_ID : 157; }
    /**
     * Falls back to -1 when no preselected profile status is configured.
     */
    public static int getDefaultProfilStatus() {return PARAM_PRESELECT_PROFIL_STATUS != null ? PARAM_PRESELECT_PROFIL_STATUS : -1; }

    public static double getGeoLocalisationLatitudeCity() {
        // The default city centre (49.493898, 0.107973) lies inside the default bounding box
        // below, but off-centre. It is 0.03 below the top latitude and 0.09 above the bottom one.
        return GEOLOCALISATION_LAT != null ? GEOLOCALISATION_LAT : 49.493898;
    }

    public static double getGeoLocalisationLongitudeCity() {
        return GEOLOCALISATION_LNG != null ? GEOLOCALISATION_LNG : 0.107973;
    }

    public static double getGeoLocalisationMaxLatitude() {
        return GEOLOCALISATION_LAT_MAX != null ? GEOLOCALISATION_LAT_MAX : 49.523898;
    }

    public static double getGeoLocalisationMinLatitude() {
        return GEOLOCALISATION_LAT_MIN != null ? GEOLOCALISATION_LAT_MIN : 49.403898;
    }

    public static double getGeoLocalisationMaxLongitude() {
        return GEOLOCALISATION_LNG_MAX != null ? GEOLOCALISATION_LNG_MAX : 0.127973;
    }

    public static double getGeoLocalisationMinLongitude() {
        return GEOLOCALISATION_LNG_MIN != null ? GEOLOCALISATION_LNG_MIN : 0.097973;
    }

    public static float getGeoLocalisationZoomCity() {
        // The int default 15 is widened to a float.
        return GEOLOCALISATION_ZOOM != null ? GEOLOCALISATION_ZOOM : 15;
    }

    /**
     * Ignores the context and always returns false.
     */
    public static boolean isDocumentEnabled(Context mContext) {
        return false;
    }

    public static String getClientURL() {
        return CLIENT_URL != null ? CLIENT_URL : "http://client.example/";
    }
}
