/*
 * Gson model of the user in a shop reply: the JSON object "wallet" maps each string key to a list
 * of ShopType tickets.
 */
package fr.torrolix.ticketvirtuelle.library.models.shopresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class User {

    @Expose
    @SerializedName("wallet")
    private Map<String, List<ShopType>> wallets;

    public Map<String, List<ShopType>> getWallets() {
        return wallets;
    }

    public void setWallets(Map<String, List<ShopType>> wallets) {
        this.wallets = wallets;
    }
}
