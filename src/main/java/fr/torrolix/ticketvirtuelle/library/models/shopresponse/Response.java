/*
 * Gson model of a shop reply's response body, holding an error object and the user whose wallets
 * carry the tickets.
 */
package fr.torrolix.ticketvirtuelle.library.models.shopresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.GeneralError;

public class Response {

    @Expose
    @SerializedName("error")
    private GeneralError error;

    public GeneralError getError() {
        return error;
    }

    public void setError(GeneralError error) {
        this.error = error;
    }

    @Expose
    @SerializedName("user")
    private User user;

    /**
     * Prints only the user, leaving out the error, under the label CommonResponse.
     */
    @Override
    public String toString() {
        return "CommonResponse{" +
                "user=" + user +
                '}';
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
