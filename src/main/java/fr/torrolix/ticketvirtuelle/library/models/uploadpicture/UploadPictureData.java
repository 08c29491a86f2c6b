package fr.torrolix.ticketvirtuelle.library.models.uploadpicture;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * "response" of uploadMedia: where the picture now lives.
 */
public class UploadPictureData {
    @Expose
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
