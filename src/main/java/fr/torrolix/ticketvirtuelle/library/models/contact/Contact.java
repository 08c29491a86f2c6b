package fr.torrolix.ticketvirtuelle.library.models.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Contact page of the network, as HTML.
 */
public class Contact {
    @Expose
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }
}
