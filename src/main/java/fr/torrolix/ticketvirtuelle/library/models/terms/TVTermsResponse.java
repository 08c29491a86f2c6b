/*
 * Outer layer of the terms reply; the terms sit in this package's Response, which is null when
 * "response" is missing.
 */
package fr.torrolix.ticketvirtuelle.library.models.terms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of getTermsOfUse.
 */
public class TVTermsResponse {
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
