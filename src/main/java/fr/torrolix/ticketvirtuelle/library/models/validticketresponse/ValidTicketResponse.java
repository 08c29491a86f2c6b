package fr.torrolix.ticketvirtuelle.library.models.validticketresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.GeneralResponse;

/**
 * Reply of punchTicket; the top-level time zone applies to the punched ticket.
 */
public class ValidTicketResponse extends GeneralResponse {
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
