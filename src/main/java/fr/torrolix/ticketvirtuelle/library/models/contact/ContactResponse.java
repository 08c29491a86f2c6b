/*
 * Maps the JSON "response" member of a contact reply onto a typed field, binding the generic
 * accessors of CommonRequestResponse to Response.
 */
package fr.torrolix.ticketvirtuelle.library.models.contact;

import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonRequestResponse;

public class ContactResponse extends CommonRequestResponse<Response> {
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
