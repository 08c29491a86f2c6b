package fr.torrolix.ticketvirtuelle.library.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Current time as epoch seconds in text, the unit of the server's "time".
     */
    public static String geTcurrentTimeStap() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * True when more than 24 hours have passed since endDate ("yyyy-MM-dd'T'HH:mm:ssZ", read in
     * zone tzId when given). A missing or unreadable date counts as not old.
     */
    public static boolean isMoreOldThan24Hours(String endDate, String tzId) {
        if (endDate == null) return false;
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        if (tzId != null) format.setTimeZone(TimeZone.getTimeZone(tzId));
        try {
            Date end = format.parse(endDate);
            return System.currentTimeMillis() - end.getTime() > DAY_MILLIS;
        } catch (ParseException e) {
            TicketLogger.e("TimeUtils", e);
            return false;
        }
    }
}
