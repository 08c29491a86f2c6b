package fr.torrolix.ticketvirtuelle.library.models.networkresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Reply of getNetworks.
 */
@DatabaseTable
public class NetworkResponse {
    @DatabaseField(generatedId = true)
    int id_databalse;

    /**
     * Only the Response row's id goes into this table; a row read back holds a Response with just
     * that id filled.
     */
    @Expose
    @SerializedName("response")
    @DatabaseField(foreign = true)
    private Response response;

    public NetworkResponse() {
    }

    public Response getResponse() {
        return response;
    }
}
