package fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A profile status of the network (student, senior, ...), keyed by the server's id.
 */
@DatabaseTable
public class Status {
    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    private Integer id;
    @Expose
    @SerializedName("label")
    @DatabaseField
    private String label;

    public Status() {
    }

    public Integer getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
