/*
 * Holds the update decision that Gson builds from the web service reply, each field bound to the
 * JSON key in its annotation. The dialog branches on the two integer flags: updateAvailable must
 * be 1 to show anything, and updateRequired then picks forced or optional.
 */
package checkversion.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {

    /**
     * A reply without this key leaves it at 0, which the dialog treats as no update and reports
     * through error().
     */
    @SerializedName("updateAvailable")
    @Expose
    private int updateAvailable;

    /**
     * 0 adds the negative button and the optional-update message; any other value keeps only the
     * positive button and the force message.
     */
    @SerializedName("updateRequired")
    @Expose
    private int updateRequired;

    @SerializedName("updateUri")
    @Expose
    private String updateUri;

    @SerializedName("timestamp")
    @Expose
    private String timestamp;

    public int getUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(int updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public int getUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(int updateRequired) {
        this.updateRequired = updateRequired;
    }

    public String getUpdateUri() {
        return updateUri;
    }

    public void setUpdateUri(String updateUri) {
        this.updateUri = updateUri;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "Response{" +
                "updateAvailable=" + updateAvailable +
                ", updateRequired=" + updateRequired +
                ", updateUri='" + updateUri + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
