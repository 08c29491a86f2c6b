/*
 * Gson model for a place-order reply: the JSON "response" object is bound to a Response and
 * returned through the overridden generic accessors of CommonRequestResponse.
 */
package fr.torrolix.ticketvirtuelle.library.models.placeorder1_6;

import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonRequestResponse;

public class PlaceOrderResponse extends CommonRequestResponse<Response> {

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
