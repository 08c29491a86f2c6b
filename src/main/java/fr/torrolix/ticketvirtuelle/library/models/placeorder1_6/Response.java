package fr.torrolix.ticketvirtuelle.library.models.placeorder1_6;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonResponse;

/**
 * "response" of placeOrder: the payment details, or an error.
 */
public class Response extends CommonResponse {
    @Expose
    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
