/*
 * Envelope that Gson fills from the JSON "response" key with a wallet Response, typed through the
 * CommonRequestResponse getter and setter it overrides.
 */
package fr.torrolix.ticketvirtuelle.library.models.wallet;

import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonRequestResponse;

public class WalletResponse extends CommonRequestResponse<Response> {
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
