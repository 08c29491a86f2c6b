/*
 * Gson model for a profile documents reply: it maps the documents, time, timezone, exectime and
 * response keys onto fields with plain accessors. The nested response object carries the document
 * type list, while documents itself is read as a single string.
 */
package fr.torrolix.ticketvirtuelle.library.models.uploaddocument;

import com.google.gson.annotations.SerializedName;

public class ProfileDocumentsResponse {

    @SerializedName("documents")
    private String documents;
    /**
     * Primitive int and double fields are left at their Java default of 0 when the reply omits the
     * key, so a zero time or exectime can mean either absent or really zero.
     */
    @SerializedName("time")
    private int time;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("exectime")
    private double exectime;
    @SerializedName("response")
    private ResponseDocumentTypes response;

    public ProfileDocumentsResponse() {
    }

    public String getDocuments() {
        return documents;
    }

    public void setDocuments(String documents) {
        this.documents = documents;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public double getExectime() {
        return exectime;
    }

    public void setExectime(double exectime) {
        this.exectime = exectime;
    }

    public ResponseDocumentTypes getResponse() {
        return response;
    }

    public void setResponse(ResponseDocumentTypes response) {
        this.response = response;
    }
}
