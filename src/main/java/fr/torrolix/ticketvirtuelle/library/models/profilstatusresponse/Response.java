/*
 * Holds the "status" array of the profile-status reply as Status entries; it is null, not empty,
 * when the key is absent.
 */
package fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {
    @Expose
    @SerializedName("status")
    private List<Status> status;

    public List<Status> getStatus() {
        return status;
    }
}
