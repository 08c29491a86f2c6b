/*
 * Groups shop items under one product type that Gson reads from JSON, ORMLite stores and Android
 * passes between components as a Parcelable. The items exist as a plain list and as an ORMLite
 * foreign collection, each filled from the other on demand. Parceling writes the scalar columns
 * and then the item list, clearing each item's productType first so that no item writes its parent
 * again. Reading rebuilds the list and points every item back at the new ProductType.
 */
package fr.torrolix.ticketvirtuelle.library.models.productresponse1_6;

import android.os.Parcel;
import android.os.Parcelable;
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

@DatabaseTable(tableName = "producttype1_6")
public class ProductType implements Parcelable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;

    @SerializedName("productTypeId")
    @Expose
    @DatabaseField
    private String productTypeId;

    @SerializedName("productTypeIndex")
    @Expose
    @DatabaseField
    private String productTypeIndex;

    @SerializedName("productTypeName")
    @Expose
    @DatabaseField
    private String productTypeName;

    /**
     * Filled by Gson from the JSON "shopItem" array, or by getShopItem from the database
     * collection; it is not a database column.
     */
    @SerializedName("shopItem")
    @Expose
    private ArrayList<ShopItem> shopItem;

    @ForeignCollectionField(columnName = "shopItem")
    private ForeignCollection<ShopItem> shopItemCollection;

    /**
     * Each instance made through this constructor, including by ORMLite or Gson, needs
     * DatabaseHelper and the application context, because the empty collection comes from the
     * product type DAO.
     */
    public ProductType() {
        shopItemCollection = DatabaseHelper.getInstance(TicketVirtuelLibraryApplication.getContext())
                .getProductTypeDao1_6().getEmptyForeignCollection("shopItem");
    }

    /**
     * Builds the list from the collection only while the list is null. On failure the error is
     * logged, null is returned and the next call retries.
     */
    public List<ShopItem> getShopItem() {
        if (shopItem == null && shopItemCollection != null) {
            try {
                shopItem = new ArrayList<>(shopItemCollection);
            } catch (Exception e) {
                Log.e(ProductType.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return shopItem;
    }

    public void setShopItem(ArrayList<ShopItem> shopItem) {
        this.shopItem = shopItem;
    }

    public void setShopItem(List<ShopItem> shopItem) {
        this.shopItem = (ArrayList<ShopItem>) shopItem;
    }

    /**
     * Fills an empty collection from the list once; if the collection already holds items or the
     * list is empty, the collection is returned unchanged.
     */
    public ForeignCollection<ShopItem> getShopItemCollection() {
        if (shopItemCollection.isEmpty() && shopItem != null && !shopItem.isEmpty())
            shopItemCollection.addAll(shopItem);
        return shopItemCollection;
    }

    public void setShopItemCollection(ForeignCollection<ShopItem> shopItemCollection) {
        this.shopItemCollection = shopItemCollection;
    }

    public int getId_databalse() {
        return id_databalse;
    }

    /**
     * @return The productTypeId
     */
    public String getProductTypeId() {
        return productTypeId;
    }

    /**
     * @param productTypeId The productTypeId
     */
    public void setProductTypeId(String productTypeId) {
        this.productTypeId = productTypeId;
    }

    /**
     * @return The productTypeIndex
     */
    public String getProductTypeIndex() {
        return productTypeIndex;
    }

    /**
     * @param productTypeIndex The productTypeIndex
     */
    public void setProductTypeIndex(String productTypeIndex) {
        this.productTypeIndex = productTypeIndex;
    }

    /**
     * @return The productTypeName
     */
    public String getProductTypeName() {
        return productTypeName;
    }

    /**
     * @param productTypeName The productTypeName
     */
    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in ProductType(Parcel): the id, three strings,
     * then the list.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id_databalse);
        dest.writeString(this.productTypeId);
        dest.writeString(this.productTypeIndex);
        dest.writeString(this.productTypeName);
        // Side effect: the live items lose their back-link, and this method does not restore it. A
        // caller that keeps using them afterwards gets null from getProductType().
        if (shopItem != null) {
            for (ShopItem item : shopItem)
                item.productType = null;
        }
        dest.writeList(this.shopItem);
    }

    protected ProductType(Parcel in) {
        this.id_databalse = in.readInt();
        this.productTypeId = in.readString();
        this.productTypeIndex = in.readString();
        this.productTypeName = in.readString();
        // The list must exist before readList, which appends into it; ShopItem's CREATOR rebuilds
        // each item.
        this.shopItem = new ArrayList<>();
        in.readList(this.shopItem, ShopItem.class.getClassLoader());
        this.shopItemCollection = DatabaseHelper.getInstance(TicketVirtuelLibraryApplication.getContext())
                .getProductTypeDao1_6().getEmptyForeignCollection("shopItem");
        // Each item was written with a null parent, so this loop links it to the ProductType being
        // built.
        for (ShopItem item : shopItem)
            item.productType = this;
    }

    public static final Creator<ProductType> CREATOR = new Creator<ProductType>() {
        public ProductType createFromParcel(Parcel source) {
            return new ProductType(source);
        }

        public ProductType[] newArray(int size) {
            return new ProductType[size];
        }
    };
}
