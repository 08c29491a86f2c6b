/*
 * Outer layer of the checkout reply; getResponse is null when the "response" key is missing or
 * null.
 */
package fr.torrolix.ticketvirtuelle.library.models.shopresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of Order/checkoutOrder.
 */
public class ShopResponse {
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
