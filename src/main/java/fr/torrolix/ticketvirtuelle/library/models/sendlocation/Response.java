/*
 * Boxed Boolean "ok" of the location reply, so it is null rather than false when the key is
 * absent.
 */
package fr.torrolix.ticketvirtuelle.library.models.sendlocation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {
    @Expose
    @SerializedName("ok")
    private Boolean ok;

    public Boolean getOk() {
        return ok;
    }
}
