/*
 * Product of a wallet ticket, filled by Gson from its exposed fields and stored by ORMLite, with a
 * foreign column pointing back to its owning ShopType. The two objects reference each other, so
 * every path that walks the pair breaks the cycle: writeToParcel clears the parent's product
 * before writing the parent, and the Parcel constructor relinks them after reading. getToString
 * likewise prints the parent only one level deep, without its product.
 */
package fr.torrolix.ticketvirtuelle.library.models.shopresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "productmytickets")
public class ProductMyTickets implements Parcelable {

    /**
     * Foreign column: the row keeps only the parent ShopType's generated id, and without
     * auto-refresh a queried object has just that id filled in.
     */
    @DatabaseField(foreign = true)
    ShopType MyTickets;

    /**
     * ORMLite needs this no-argument constructor to create objects for queried rows.
     */
    public ProductMyTickets() {
    }

    /**
     * Local key generated by the database; allowGeneratedIdInsert lets an insert keep an id
     * already set here instead of taking a new one.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    int id_databalse;

    public ShopType getMyTickets() {
        return MyTickets;
    }

    public void setMyTickets(ShopType myTickets) {
        MyTickets = myTickets;
    }

    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }

    @Expose
    @DatabaseField
    @SerializedName("productId")
    private Integer productId;

    @Expose
    @DatabaseField
    @SerializedName("productName")
    private String productName;

    @Expose
    @DatabaseField
    @SerializedName("productImageURL")
    private String productImageURL;

    @Expose
    @DatabaseField
    @SerializedName("photoMandatory")
    private Boolean photoMandatory;

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImageURL() {
        return productImageURL;
    }

    public void setProductImageURL(String productImageURL) {
        this.productImageURL = productImageURL;
    }

    public Boolean getPhotoMandatory() {
        return photoMandatory;
    }

    public void setPhotoMandatory(Boolean photoMandatory) {
        this.photoMandatory = photoMandatory;
    }

    /**
     * With withShop true and a parent present, the parent is printed through getToString(false),
     * so its text skips this product and the two methods stop after one level.
     */
    public String getToString(boolean withShop){
        return "ProductMyTickets{" +
                (withShop && MyTickets != null ? "MyTickets=" + MyTickets.getToString(false) : "") +
                ", id_databalse=" + id_databalse +
                ", productId=" + productId +
                ", productName='" + productName + '\'' +
                ", productImageURL='" + productImageURL + '\'' +
                ", photoMandatory='" + photoMandatory + '\'' +
                '}';
    }

    @Override
    public String toString() {
        return getToString(true);
    }

    // Parcelable

    protected ProductMyTickets(Parcel in) {
        // Reads in the order writeToParcel writes. The parent was written with its product
        // cleared, so it comes back without one; readValue restores the null Integer and Boolean
        // values that writeValue tagged.
        MyTickets = in.readParcelable(ShopType.class.getClassLoader());
        id_databalse = in.readInt();
        productId = (Integer) in.readValue(Integer.class.getClassLoader());
        productName = in.readString();
        productImageURL = in.readString();
        photoMandatory = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // Relinks the parent to this instance, undoing the cut made while writing.
        if (MyTickets != null) {
            MyTickets.setProduct(this);
        }
    }

    public static final Creator<ProductMyTickets> CREATOR = new Creator<ProductMyTickets>() {
        @Override
        public ProductMyTickets createFromParcel(Parcel in) {
            return new ProductMyTickets(in);
        }

        @Override
        public ProductMyTickets[] newArray(int size) {
            return new ProductMyTickets[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Unlinks this product from the parent before writing the parent, so
        // ShopType.writeToParcel does not write this object again and loop. The link is
        // restored once the parent has been written.
        ProductMyTickets product = null;
        if (MyTickets != null) {
            product = MyTickets.getProduct();
            MyTickets.setProduct(null);
        }
        dest.writeParcelable(MyTickets, i);
        if (MyTickets != null) {
            MyTickets.setProduct(product);
        }
        // writeValue is used for the nullable Integer and Boolean, since writeInt and similar
        // calls cannot carry null.
        dest.writeInt(id_databalse);
        dest.writeValue(productId);
        dest.writeString(productName);
        dest.writeString(productImageURL);
        dest.writeValue(photoMandatory);
    }
}
