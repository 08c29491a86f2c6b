/*
 * ORMLite row and Gson target for one product: its id, name, image address, owned and maximum
 * counts, and whether a photo is required. Every JSON value is kept as a string except
 * photoMandatory, which is a boolean. Products rows point here through a foreign column, so a
 * Product needs a row of its own for that link to be stored.
 */
package fr.torrolix.ticketvirtuelle.library.models.productresponse1_6;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "productitemnetwork1_6")
public class Product {
    /**
     * Generated local key, and the value a Products row stores in its "product" column, since
     * ORMLite keeps only the id of a foreign object.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;

    @SerializedName("productId")
    @Expose
    @DatabaseField
    private String productId;

    @SerializedName("productName")
    @Expose
    @DatabaseField
    private String productName;

    @SerializedName("photoMandatory")
    @Expose
    @DatabaseField
    private boolean photoMandatory;

    @SerializedName("productImageURL")
    @Expose
    @DatabaseField
    private String productImageURL;

    /**
     * qtyOwned and maxOwned stay strings as received. Callers that compare them must parse them
     * first, and parsing throws on null or non-numeric text.
     */
    @SerializedName("qtyOwned")
    @Expose
    @DatabaseField
    private String qtyOwned;

    @SerializedName("maxOwned")
    @Expose
    @DatabaseField
    private String maxOwned;

    /**
     * @return The productId
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @param productId The productId
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * @return The productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @param productName The productName
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return The photoMandatory
     */
    public boolean getPhotoMandatory() {
        return photoMandatory;
    }

    /**
     * @param photoMandatory The photoMandatory
     */
    public void setPhotoMandatory(boolean photoMandatory) {
        this.photoMandatory = photoMandatory;
    }

    /**
     * @return The productImageURL
     */
    public String getProductImageURL() {
        return productImageURL;
    }

    /**
     * @param productImageURL The productImageURL
     */
    public void setProductImageURL(String productImageURL) {
        this.productImageURL = productImageURL;
    }

    /**
     * @return The qtyOwned
     */
    public String getQtyOwned() {
        return qtyOwned;
    }

    /**
     * @param qtyOwned The qtyOwned
     */
    public void setQtyOwned(String qtyOwned) {
        this.qtyOwned = qtyOwned;
    }

    /**
     * @return The maxOwned
     */
    public String getMaxOwned() {
        return maxOwned;
    }

    /**
     * @param maxOwned The maxOwned
     */
    public void setMaxOwned(String maxOwned) {
        this.maxOwned = maxOwned;
    }
}
