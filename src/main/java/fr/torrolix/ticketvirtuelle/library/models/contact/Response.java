/*
 * Holds the "contact" object of the contact reply; getContact is null when the server sends none.
 */
package fr.torrolix.ticketvirtuelle.library.models.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {
    @Expose
    @SerializedName("contact")
    private Contact contact;

    public Contact getContact() {
        return contact;
    }
}
