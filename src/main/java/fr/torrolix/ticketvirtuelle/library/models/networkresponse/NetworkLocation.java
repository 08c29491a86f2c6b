/*
 * Describes a network's geographic point, with latitude and longitude kept as strings, mapped from
 * JSON by Gson and persisted as a row of the ORMLite table "networklocation" that refers to its
 * owning Network.
 */
package fr.torrolix.ticketvirtuelle.library.models.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "networklocation")
public class NetworkLocation {

    @Expose
    @SerializedName("networkId")
    @DatabaseField
    String networkId;
    @Expose
    @SerializedName("networkLocationLatitude")
    @DatabaseField
    private String networkLocationLatitude;
    @Expose
    @SerializedName("networkLocationLongitude")
    @DatabaseField
    private String networkLocationLongitude;
    /**
     * Database-only key, absent from the JSON; it is generated on insert unless a value is already
     * set, which allowGeneratedIdInsert permits.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;
    /**
     * As an ORMLite foreign field, only the Network's id is stored in this row, and the Network
     * loaded back holds just that id until it is refreshed.
     */
    @DatabaseField(foreign = true)
    Network network;

    public NetworkLocation() {

    }

    public String getNetworkLocationLatitude() {
        return networkLocationLatitude;
    }

    public void setNetworkLocationLatitude(String networkLocationLatitude) {
        this.networkLocationLatitude = networkLocationLatitude;
    }

    public String getNetworkLocationLongitude() {
        return networkLocationLongitude;
    }

    public void setNetworkLocationLongitude(String networkLocationLongitude) {
        this.networkLocationLongitude = networkLocationLongitude;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

}
