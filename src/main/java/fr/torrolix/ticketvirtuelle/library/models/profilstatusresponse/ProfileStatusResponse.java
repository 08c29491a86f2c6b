/*
 * Outer layer of the profile-status reply; getResponse().getStatus() gives the statuses, and each
 * step is null if its key is missing.
 */
package fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of getProfileStatus.
 */
public class ProfileStatusResponse {
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
