/*
 * Gson model for a stations reply: the "response" JSON key is read into this class's own Response
 * field, which the overridden getter and setter of the generic base expose.
 */
package fr.torrolix.ticketvirtuelle.library.models.stations;

import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonRequestResponse;

public class StationsResponse extends CommonRequestResponse<Response> {

    @SerializedName("response")
    private Response response;

    public StationsResponse() {
        super();
    }

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public void setResponse(Response response) {
        this.response = response;
    }
}
