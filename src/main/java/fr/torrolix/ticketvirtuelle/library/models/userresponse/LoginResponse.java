/*
 * Gson model for a login reply: GeneralResponse supplies whatever the base holds, and this
 * subclass adds the "response" object, read as a UserResponse.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.GeneralResponse;

public class LoginResponse extends GeneralResponse {
    @Expose
    @SerializedName("response")
    private UserResponse response;

    public LoginResponse() {
        super();
    }

    public UserResponse getResponse() {
        return response;
    }

    public void setResponse(UserResponse response) {
        this.response = response;
    }
}
