/*
 * Gson model for a user response: an optional TorrolixTicket plus a wallet map nested two levels
 * deep, whose innermost values are lists of ShopValidTicketType. The accessors only read and write
 * these two fields.
 */
package fr.torrolix.ticketvirtuelle.library.models.validticketresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class User {

    @Expose
    @SerializedName("torrolixTicket")
    private TorrolixTicket torrolixTicket;


    /**
     * Built from two levels of string-keyed JSON objects that end in arrays. A missing wallet key
     * leaves this null, not an empty map.
     */
    @Expose
    @SerializedName("wallet")
    private Map<String, Map<String, List<ShopValidTicketType>>> wallets;

    /**
     * Get wallet tickets
     *
     * @return map wallets
     */
    public Map<String, Map<String, List<ShopValidTicketType>>> getWallets() {
        return wallets;
    }

    public void setWallets(Map<String, Map<String, List<ShopValidTicketType>>> wallets) {
        this.wallets = wallets;
    }

    public TorrolixTicket getTorrolixTicket() {
        return torrolixTicket;
    }

    public void setTorrolixTicket(TorrolixTicket torrolixTicket) {
        this.torrolixTicket = torrolixTicket;
    }
}
