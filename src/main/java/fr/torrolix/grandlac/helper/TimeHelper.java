/*
 * Parses and formats dates with fixed patterns and a French locale, optionally in a time zone
 * given by its ID. The String-zone overloads resolve the ID through getTimeZoneById and fall back
 * to the device default zone when that returns null. Parse failures are logged and turned into a
 * null result.
 */
package fr.torrolix.grandlac.helper;

import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeHelper {

	public static String TAG = "TimeHelper";

	public static final int DAYS_HOURS = 24;
	/**
	 * Equals 3,600,000 ms. MILLI_TO_DAY is 86,400,000, which still fits in an int.
	 */
	public static final int MILLI_TO_HOUR = 1000 * 60 * 60;
	public static final int MILLI_TO_DAY = 1000*60*60*24;
	/**
	 * Z reads a numeric offset such as +0100, and that offset in the text fixes the parsed
	 * instant.
	 */
	public static String FORMAT_ISO_DATE = "yyyy-MM-dd'T'HH:mm:ssZ";
	public static String FORMAT_BIRTHADY_DATE = "yyyy-MM-dd HH:mm:ss";
	public static String FORMAT_MONTH_YEAR_DAY = "dd/MM/yyyy";
	public static String FORMAT_MONTH_YEAR_DAY_ = "yyyy-MM-dd";

	public static Date formatStringToDate(String date, String timezone) {

		// A non-empty but unknown ID does not reach the default branch, because
		// TimeZone.getTimeZone returns GMT for it.
		if (getTimeZoneById(timezone) != null) {
			return formatStringToDate(date, getTimeZoneById(timezone));
		} else {
			return formatStringToDate(date, TimeZone.getDefault());
		}
	}

	public static Date formatStringToDate(String date, TimeZone timezone) {
		DateFormat dateFormat = new SimpleDateFormat(FORMAT_ISO_DATE, Locale.FRENCH);
		if (timezone != null)
			dateFormat.setTimeZone(timezone);
		try {
			return dateFormat.parse(date);
		} catch (ParseException e) {
			TicketLogger.e(TAG, e.toString());
		}

		return null;
	}

	/**
	 * No zone is set here, so the text is read in the device default zone.
	 */
	public static Date formatStringToBirthdayDate(String date) {
		DateFormat dateFormat = new SimpleDateFormat(FORMAT_BIRTHADY_DATE, Locale.FRENCH);
		try {
			return dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static Date formatStringToYearMonthDate(String date) {
		DateFormat dateFormat = new SimpleDateFormat(FORMAT_MONTH_YEAR_DAY, Locale.FRENCH);
		try {
			return dateFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Output is a two-digit day, two-digit month and four-digit year separated by slashes.
	 */
	public static String getMonthDayYeayFromDAte(Date date, String timezone) {
		if (getTimeZoneById(timezone) != null) {
			return getMonthDayYeayFromDAte(date, getTimeZoneById(timezone));
		} else {
			return getMonthDayYeayFromDAte(date);
		}
	}

	public static String getMonthDayYeayFromDAte(Date date) {
		return getMonthDayYeayFromDAte(date, TimeZone.getDefault());
	}

	public static String getMonthDayYeayFromDAte(Date date, TimeZone timezone) {
		DateFormat dateFormat = new SimpleDateFormat(FORMAT_MONTH_YEAR_DAY, Locale.FRENCH);
		if (timezone != null)
			dateFormat.setTimeZone(timezone);

		return dateFormat.format(date);
	}

	/**
	 * Divides the milliseconds between the dates by MILLI_TO_HOUR and truncates toward zero.
	 * Example: 90 minutes gives 1, and a second date 90 minutes earlier gives -1.
	 */
	public static int getHourDiffBetweenTwoDate(Date first, Date second) {

		return (int) ((second.getTime() - first.getTime()) / MILLI_TO_HOUR);
	}

	public static String getCurrentTime(String timezone) {
		if (getTimeZoneById(timezone) != null) {
			return getCurrentTime(getTimeZoneById(timezone));
		} else {
			return getCurrentTime(TimeZone.getDefault());
		}
	}

	public static String getCurrentTime(TimeZone timezone) {

		// Shows hours and minutes of the current instant on a 24-hour clock in the given zone.
		DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
		if (timezone != null)
			dateFormat.setTimeZone(timezone);
		//get current date time with Calendar()
		Calendar cal = Calendar.getInstance();

		return dateFormat.format(cal.getTime());
	}

	/**
	 * Returns null only for a null or empty ID.
	 */
	public static TimeZone getTimeZoneById(String id) {
		TimeZone timeZone = null;
		if (id != null && !id.isEmpty()) {
			try {
				timeZone = TimeZone.getTimeZone(id);
			} catch (Exception e) {
				TicketLogger.e(TAG, e.toString());
			}
		}
		return timeZone;
	}

}
