/*
 * Gson model for the wallet part of a reply: besides the fields it inherits from CommonResponse,
 * it reads the JSON "wallet" object into maps keyed by strings, two levels deep, ending in lists
 * of ShopType.
 */
package fr.torrolix.ticketvirtuelle.library.models.wallet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonResponse;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;

import java.util.List;
import java.util.Map;

public class Response extends CommonResponse {

    @Expose
    @SerializedName("wallet")
    private
    Map<String, Map<String, List<ShopType>>> wallets;

    public Map<String, Map<String, List<ShopType>>> getWallets() {
        return wallets;
    }

    public void setWallets(Map<String, Map<String, List<ShopType>>> wallets) {
        this.wallets = wallets;
    }
}
