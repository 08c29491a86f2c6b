package fr.torrolix.ticketvirtuelle.library.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "error" object of a reply. The message holds the error name the app tests (TOKEN_INVALID,
 * TICKET_INVALID, ...).
 */
public class GeneralError {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
