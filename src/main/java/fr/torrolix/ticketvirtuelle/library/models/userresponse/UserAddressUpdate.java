/*
 * Built empty, filled through the setters, then sent as JSON through toString. Gson's default
 * settings skip null fields, so only the parts that were set appear. For example,
 * setAddressPostalCode("12345") alone gives {"addressPostalCode":"12345"}. Setting a part back to
 * null takes it out of the JSON again.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Address sent to the web service. toString gives its JSON; unset parts are left out.
 */
public class UserAddressUpdate {
    @Expose
    @SerializedName("addressStreetNumber")
    private String addressStreetNumber;
    @Expose
    @SerializedName("addressRoute")
    private String addressRoute;
    @Expose
    @SerializedName("addressCity")
    private String addressCity;
    @Expose
    @SerializedName("addressPostalCode")
    private String addressPostalCode;
    @Expose
    @SerializedName("addressState")
    private String addressState;

    public UserAddressUpdate() {
    }

    public void setAddressStreetNumber(String addressStreetNumber) {
        this.addressStreetNumber = addressStreetNumber;
    }

    public void setAddressRoute(String addressRoute) {
        this.addressRoute = addressRoute;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public void setAddressPostalCode(String addressPostalCode) {
        this.addressPostalCode = addressPostalCode;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    @Override
    public String toString() {
        // A new default Gson is built on each call. The Expose marks have no effect here, because
        // this Gson writes every non-transient field that is not null.
        return new Gson().toJson(this);
    }
}
