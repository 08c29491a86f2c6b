/*
 * Holds the "history" array of the history reply as History entries; it is null, not empty, when
 * the key is absent.
 */
package fr.torrolix.ticketvirtuelle.library.models.historyreponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Response {
    @Expose
    @SerializedName("history")
    private ArrayList<History> history;

    public ArrayList<History> getHistory() {
        return history;
    }
}
