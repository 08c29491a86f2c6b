/*
 * Links a ShopItem to one Product with a shop quantity string, both as a Gson target and as an
 * ORMLite row.
 */
package fr.torrolix.ticketvirtuelle.library.models.productresponse1_6;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "productsnetwork1_6")
public class Products {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;

    @SerializedName("shopQuantity")
    @Expose
    @DatabaseField
    private String shopQuantity;
    /**
     * ORMLite stores only the Product's generated id here, so the Product must be created in its
     * own table. A Products row read from the database holds a Product with only that id filled in
     * unless it is refreshed.
     */
    @SerializedName("product")
    @Expose
    @DatabaseField(foreign = true, columnName = "product")
    private Product product;

    /**
     * Back-link that ShopItem's productsCollection uses to find its rows.
     */
    @DatabaseField(foreign = true)
    ShopItem shopItem;

    public ShopItem getShopItem() {
        return shopItem;
    }

    public void setShopItem(ShopItem shopItem) {
        this.shopItem = shopItem;
    }

    public int getId_databalse() {
        return id_databalse;
    }


    /**
     * @return The shopQuantity
     */
    public String getShopQuantity() {
        return shopQuantity;
    }

    /**
     * @param shopQuantity The shopQuantity
     */
    public void setShopQuantity(String shopQuantity) {
        this.shopQuantity = shopQuantity;
    }

    /**
     * @return The product
     */
    public Product getProduct() {
        return product;
    }

    /**
     * @param product The product
     */
    public void setProduct(Product product) {
        this.product = product;
    }

}
