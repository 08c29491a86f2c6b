/*
 * Outer layer of the products reply; getResponse().getProductType() gives the types, and each step
 * is null if its key is missing.
 */
package fr.torrolix.ticketvirtuelle.library.models.productresponse1_6;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of getProducts.
 */
public class ProductResponse {
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
