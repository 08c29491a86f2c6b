package fr.torrolix.ticketvirtuelle.library.models.validticketresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.GeneralError;

/**
 * "response" of punchTicket: the punched ticket and wallet, or an error.
 */
public class Response {
    @Expose
    @SerializedName("user")
    private User user;
    @Expose
    @SerializedName("error")
    private GeneralError error;

    public User getUser() {
        return user;
    }

    public GeneralError getError() {
        return error;
    }
}
