/*
 * Only whether "message" is present can be read here, since LogOutMessage declares no fields;
 * getMessage is null when the key is missing.
 */
package fr.torrolix.ticketvirtuelle.library.models.logoutresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of Account/logout.
 */
public class LogOutResponse {
    @Expose
    @SerializedName("message")
    private LogOutMessage message;

    public LogOutMessage getMessage() {
        return message;
    }
}
