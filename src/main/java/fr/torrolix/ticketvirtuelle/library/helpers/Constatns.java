package fr.torrolix.ticketvirtuelle.library.helpers;

public class Constatns {

    /**
     * Preference key of the last local save of web-service data, as epoch seconds in text. Kept
     * apart from the app's long-valued "user.currenttimestamp".
     */
    public static final String PREF_TIMESTAMP = "ticketvirtuelle.timestamp";
}
