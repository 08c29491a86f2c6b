/*
 * Pairs the reply's status text with its "response" data. Gson reads both as they come, and either
 * one is null when its key is absent.
 */
package fr.torrolix.ticketvirtuelle.library.models.uploaddocument;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of uploadDocument; status "ok" on success.
 */
public class UploadDocumentResponse {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("response")
    private UploadDocumentData response;

    public String getStatus() {
        return status;
    }

    public UploadDocumentData getResponse() {
        return response;
    }
}
