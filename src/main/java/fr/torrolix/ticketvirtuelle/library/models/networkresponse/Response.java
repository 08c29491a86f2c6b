package fr.torrolix.ticketvirtuelle.library.models.networkresponse;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * "response" of getNetworks; stored Network rows point back to it.
 */
@DatabaseTable
public class Response {
    @DatabaseField(generatedId = true)
    int id_databalse;

    public Response() {
    }
}
