package fr.torrolix.ticketvirtuelle.library.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A kind of supporting document the network asks for, keyed by the server's id.
 */
@DatabaseTable
public class DocumentType {
    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    private String id;
    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    public DocumentType() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
