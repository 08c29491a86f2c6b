/*
 * ORMLite row and Gson target for one field of a shop item: an id, type, label and mandatory flag
 * as strings, plus a list of Values. The values live in two places: a plain list that Gson fills
 * and an ORMLite foreign collection that the database fills. Each getter fills one from the other
 * on demand. The shopItem column ties the row to the ShopItem whose fieldsCollection lists it.
 */
package fr.torrolix.ticketvirtuelle.library.models.productresponse1_6;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import fr.torrolix.ticketvirtuelle.library.TicketVirtuelLibraryApplication;
import fr.torrolix.ticketvirtuelle.library.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "shopitemfields1_6")
public class Fields {
    /**
     * Local key generated by the database, separate from the JSON id, which is an ordinary column;
     * allowGeneratedIdInsert lets a row be created with this id already set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;

    @SerializedName("id")
    @Expose
    @DatabaseField
    private String id;
    @SerializedName("type")
    @Expose
    @DatabaseField
    private String type;
    @SerializedName("label")
    @Expose
    @DatabaseField
    private String label;
    @SerializedName("mandatory")
    @Expose
    @DatabaseField
    private String mandatory;
    @SerializedName("values")
    @Expose
    private List<Values> values;

    /**
     * Set in the field initializer, so each instance made through the no-argument constructor
     * needs the DatabaseHelper singleton and the application context; the "values" string matches
     * the annotation's columnName.
     */
    @ForeignCollectionField(columnName = "values")
    private ForeignCollection<Values> valuesCollection = DatabaseHelper.getInstance(TicketVirtuelLibraryApplication.getContext())
            .getFieldsDao1_6().getEmptyForeignCollection("values");

    @DatabaseField(foreign = true)
    ShopItem shopItem;

    /**
     * @return The values
     */
    public List<Values> getValues() {
        // Copies the collection once, and later calls return the cached list even if the
        // collection changes. If the copy throws, the error is logged, null is returned and the
        // next call tries again.
        if (values == null && valuesCollection != null) {
            try {
                values = new ArrayList<>(valuesCollection);
            } catch (Exception e) {
                Log.e(Fields.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return values;
    }

    /**
     * @param values The values
     */
    public void setValues(List<Values> values) {
        this.values = values;
    }

    public ForeignCollection<Values> getValuesCollection() {
        // Fills only an empty collection, so a second call does not add the values twice; a
        // non-empty collection is returned as is.
        if (valuesCollection.isEmpty() && values != null && !values.isEmpty())
            valuesCollection.addAll(values);
        return valuesCollection;
    }

    public void setValuesCollection(ForeignCollection<Values> valuesCollection) {
        this.valuesCollection = valuesCollection;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    public ShopItem getShopItem() {
        return shopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return The label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label The label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return The mandatory
     */
    public String getMandatory() {
        return mandatory;
    }

    /**
     * @param mandatory The mandatory
     */
    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

}
