package fr.torrolix.ticketvirtuelle.library.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Top level of a reply: the server time (epoch seconds) and its time zone.
 */
public class GeneralResponse {
    @Expose
    @SerializedName("time")
    private int time;
    @Expose
    @SerializedName("timezone")
    private String timezone;

    public GeneralResponse() {
    }

    public int getTime() {
        return time;
    }

    public String getTimezone() {
        return timezone;
    }
}
