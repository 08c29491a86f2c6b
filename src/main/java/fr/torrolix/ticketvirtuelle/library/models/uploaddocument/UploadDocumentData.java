/*
 * Gson model of a stored document. documentId is a primitive int, so a missing id reads as 0, and
 * 0 cannot be told from a real id.
 */
package fr.torrolix.ticketvirtuelle.library.models.uploaddocument;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * "response" of uploadDocument: the stored document's URL and id.
 */
public class UploadDocumentData {
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("documentId")
    private int documentId;

    public String getUrl() {
        return url;
    }

    public int getDocumentId() {
        return documentId;
    }
}
