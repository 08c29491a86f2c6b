package fr.torrolix.ticketvirtuelle.library.models.productresponse1_6;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One choice of a form field: its id and its label ("values"), tied to its Fields row.
 */
@DatabaseTable
public class Values {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;

    @SerializedName("id")
    @Expose
    @DatabaseField
    private String id;
    @SerializedName("values")
    @Expose
    @DatabaseField
    private String values;

    @DatabaseField(foreign = true)
    Fields fields;

    public Values() {
    }

    public String getId() {
        return id;
    }

    public String getValues() {
        return values;
    }

    public void setFields(Fields fields) {
        this.fields = fields;
    }
}
