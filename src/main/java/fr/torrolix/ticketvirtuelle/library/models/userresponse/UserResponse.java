package fr.torrolix.ticketvirtuelle.library.models.userresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.GeneralError;

import java.util.List;

/**
 * "response" of the account calls: the user, or the list of its profiles, or an error.
 */
public class UserResponse {
    @Expose
    @SerializedName("user")
    private User user;
    @Expose
    @SerializedName("profiles")
    private List<User> profiles;
    @Expose
    @SerializedName("error")
    private GeneralError error;

    public User getUser() {
        return user;
    }

    public List<User> getProfiles() {
        return profiles;
    }

    public GeneralError getError() {
        return error;
    }
}
