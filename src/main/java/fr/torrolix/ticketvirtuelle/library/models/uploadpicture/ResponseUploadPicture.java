/*
 * Gson model for a picture upload reply, mapping time, exectime, status and the nested
 * UploadPictureData object, with a toString that prints all four.
 */
package fr.torrolix.ticketvirtuelle.library.models.uploadpicture;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseUploadPicture {
    /**
     * Boxed Integer and Double stay null when the reply omits time or exectime, unlike primitives,
     * so callers must check before unboxing.
     */
    @SerializedName("time")
    @Expose
    private Integer time;
    @SerializedName("exectime")
    @Expose
    private Double exectime;
    @SerializedName("response")
    @Expose
    private UploadPictureData response;
    @SerializedName("status")
    @Expose
    private String status;

    public ResponseUploadPicture() {
    }

    @Override
    public String toString() {
        // Prints status first, then time, exectime and the response's own toString; any null field
        // shows as the text null.
        return "ResponseUploadPicture{" +
                "status='" + status + '\'' +
                ", time=" + time +
                ", exectime=" + exectime +
                ", response=" + response +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Double getExectime() {
        return exectime;
    }

    public void setExectime(Double exectime) {
        this.exectime = exectime;
    }

    public UploadPictureData getResponse() {
        return response;
    }

    public void setResponse(UploadPictureData response) {
        this.response = response;
    }
}
