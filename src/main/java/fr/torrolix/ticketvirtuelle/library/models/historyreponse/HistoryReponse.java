/*
 * Outer layer of the history reply; callers reach the list through getResponse().getHistory(), and
 * each step is null if its key is missing.
 */
package fr.torrolix.ticketvirtuelle.library.models.historyreponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of Order/history.
 */
public class HistoryReponse {
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
