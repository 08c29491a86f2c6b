/*
 * Gson reads the reply's "response" object straight into a User, with no wrapper class between, so
 * getResponse gives the profile itself or null.
 */
package fr.torrolix.ticketvirtuelle.library.models.createprofil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

/**
 * Reply of createProfile: "response" is the new profile.
 */
public class CreateProfilResponse {
    @Expose
    @SerializedName("response")
    private User response;

    public User getResponse() {
        return response;
    }
}
