package fr.torrolix.ticketvirtuelle.library.helpers;

import android.util.Patterns;

import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;

import java.util.regex.Pattern;

/**
 * Form field checks.
 */
public class FieldHelper {

    /**
     * Letters (accented too), with single spaces, hyphens or apostrophes between them.
     */
    private static final Pattern NAME = Pattern.compile("\\p{L}+([ '\u2019-]\\p{L}+)*");

    public static boolean checkIsFilled(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean checkEmailAddressFormat(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean hasNumeric(String value) {
        if (value == null) return false;
        for (int i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i))) return true;
        }
        return false;
    }

    public static boolean checkName(String value) {
        return value != null && NAME.matcher(value.trim()).matches();
    }

    /**
     * The address as the JSON text the web service takes in the "address" field; null without an
     * address.
     */
    public static String getUpdateAddress(UserAddress address) {
        return address == null ? null : address.toString();
    }
}
