/*
 * A bought item inside a History entry; only its title is read.
 */
package fr.torrolix.ticketvirtuelle.library.models.historyreponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {
    @Expose
    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
