/*
 * Plain Gson model of one history entry. Fields stay as the server sends them, so total and date
 * are strings that callers parse themselves.
 */
package fr.torrolix.ticketvirtuelle.library.models.historyreponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One past payment: its network, total, date ("yyyy-MM-dd HH:mm:ss") and items.
 */
public class History {
    @Expose
    @SerializedName("networkId")
    private String networkId;
    @Expose
    @SerializedName("total")
    private String total;
    @Expose
    @SerializedName("date")
    private String date;
    /**
     * Null rather than empty when the entry has no "items" key.
     */
    @Expose
    @SerializedName("items")
    private List<Item> items;

    public String getNetworkId() {
        return networkId;
    }

    public String getTotal() {
        return total;
    }

    public String getDate() {
        return date;
    }

    public List<Item> getItems() {
        return items;
    }
}
