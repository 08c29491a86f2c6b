/*
 * Models an item entry made of an item id, a quantity as text, a photo-required flag and an
 * optional ProductType link. ORMLite stores it in panieritem, Gson maps it through the two
 * SerializedName fields, and Android parcels it between components. getWalletFromPanierToWs turns
 * the id and quantity into a JSON object string.
 */
package fr.torrolix.ticketvirtuelle.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;

@DatabaseTable(tableName = "panieritem")
public class PanierItem implements Parcelable {

    public PanierItem() {
    }

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;

    /**
     * Sets the id, quantity text and photo flag; productType and the database id stay unset.
     */
    public PanierItem(String shopItemId, String shopItemDescription, String shopItemMaxBuy, String yourColor, boolean isPhotoMandatory) {
        this.shopItemId = shopItemId;
        this.shopItemMaxBuy = shopItemMaxBuy;
        this.isPhotoMandatory = isPhotoMandatory;

    }

    /**
     * Only the ProductType's id is kept in this table, so a loaded entry holds a ProductType with
     * just that id unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    ProductType productType;

    @Expose
    @SerializedName("shopItemId")
    @DatabaseField
    private String shopItemId;

    @Expose
    @SerializedName("shopItemMaxBuy")
    @DatabaseField
    private String shopItemMaxBuy;
    @DatabaseField
    private Boolean isPhotoMandatory;



    @Override
    public String toString() {
        return "ShopItem{" +
                "productType=" + productType +
                ", shopItemId='" + shopItemId + '\'' +
                ", shopItemDescription='" + "" + '\'' +
                ", shopItemMaxBuy='" + shopItemMaxBuy + '\'' +
                '}';
    }


    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    public void setShopItemId(String shopItemId) {
        this.shopItemId = shopItemId;
    }


    public String getShopItemMaxBuy() {
        return shopItemMaxBuy;
    }

    public void setShopItemMaxBuy(String shopItemMaxBuy) {
        this.shopItemMaxBuy = shopItemMaxBuy;
    }

    protected PanierItem(Parcel in) {
        id_databalse = in.readInt();
        productType = (ProductType) in.readParcelable(ProductType.class.getClassLoader());
        shopItemId = in.readString();
        shopItemMaxBuy = in.readString();
        // readValue pairs with writeValue, so a null flag comes back null rather than false.
        isPhotoMandatory = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Builds the text by plain concatenation: id "A1" and quantity "3" give
     * {"itemId":"A1","userQuantity":3}. The quantity goes in unquoted, so it must hold a number
     * for the result to be valid JSON; a null quantity becomes null.
     */
    public String getWalletFromPanierToWs() {
        return "{" +
                "\"itemId\":\"" + shopItemId + "\"," +
                "\"userQuantity\":" + shopItemMaxBuy +
                '}';
    }

    /**
     * Returns the boxed value, which is null when the flag was never set, so callers that unbox it
     * must check for null first.
     */
    public Boolean isPhotoMandatory() {
        return isPhotoMandatory;
    }

    public void setPhotoMandatory(Boolean photoMandatory) {
        isPhotoMandatory = photoMandatory;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the order the Parcel constructor reads: id, ProductType, item id, quantity, flag.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_databalse);
        dest.writeParcelable(productType, flags);
        dest.writeString(shopItemId);
        dest.writeString(shopItemMaxBuy);
        dest.writeValue(isPhotoMandatory);
    }

    public static final Creator<PanierItem> CREATOR = new Creator<PanierItem>() {
        @Override
        public PanierItem createFromParcel(Parcel in) {
            return new PanierItem(in);
        }

        @Override
        public PanierItem[] newArray(int size) {
            return new PanierItem[size];
        }
    };


}
