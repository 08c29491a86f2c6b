/*
 * Gson maps the reply's "response" object onto this package's Response class; getResponse is null
 * when the key is missing.
 */
package fr.torrolix.ticketvirtuelle.library.models.cardlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of getCards.
 */
public class CardResponse {
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
