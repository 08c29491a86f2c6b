/*
 * Gson model of a send-location reply: the JSON "response" object is read into its own field and
 * returned through the getter and setter that CommonRequestResponse declares.
 */
package fr.torrolix.ticketvirtuelle.library.models.sendlocation;

import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonRequestResponse;

public class SendLocationResponse extends CommonRequestResponse<Response> {

    @SerializedName("response")
    private Response response;

    @Override
    public Response getResponse() {
        return response;
    }

    @Override
    public void setResponse(Response response) {
        this.response = response;
    }
}
