/*
 * Model for one item on sale that Gson reads from JSON, ORMLite stores in shopitem1_6 and Android
 * passes between components as a Parcelable. Its fields, products and required documents each
 * exist as a plain list and as an ORMLite foreign collection. The list getters build the list from
 * the collection, and the collection getters copy the list into an empty collection. Parceling
 * writes the documents, local id, parent ProductType and scalar columns in a fixed order, and the
 * Parcel constructor reads them back in that same order.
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
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "shopitem1_6")
public class ShopItem implements Parcelable {

    /**
     * Each JSON list below and its foreign collection hold the same children. Which one has data
     * depends on whether the item came from Gson or from the database.
     */
    @Expose
    @SerializedName("fields")
    private List<Fields> fields;
    @ForeignCollectionField(columnName = "fields")
    private ForeignCollection<Fields> fieldsCollection;

    @Expose
    @SerializedName("products")
    private List<Products> products;
    @ForeignCollectionField(columnName = "products")
    private ForeignCollection<Products> productsCollection;


    /**
     * Generated local key; child Fields and Products rows store it in their shopItem column.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;

    /**
     * Foreign link to the owning ProductType, stored as that type's id; ProductType's
     * shopItemCollection finds this row through it.
     */
    @DatabaseField(foreign = true)
    ProductType productType;

    //shopItem
    @SerializedName("shopItemId")
    @Expose
    @DatabaseField(columnName = "shopItemId")
    private String shopItemId;
    @SerializedName("shopItemName")
    @Expose
    @DatabaseField(columnName = "shopItemName")
    private String shopItemName;
    @SerializedName("shopItemDescription")
    @Expose
    @DatabaseField(columnName = "shopItemDescription")
    private String shopItemDescription;
    @SerializedName("shopItemImage")
    @Expose
    @DatabaseField(columnName = "shopItemImage")
    private String shopItemImage;
    @SerializedName("shopItemPrice")
    @Expose
    @DatabaseField(columnName = "shopItemPrice")
    private String shopItemPrice;
    @SerializedName("shopItemPromoPrice")
    @Expose
    @DatabaseField(columnName = "shopItemPromoPrice")
    private String shopItemPromoPrice;
    /**
     * Boxed so that a missing JSON value stays null, which is why writeToParcel writes a presence
     * byte before it.
     */
    @SerializedName("shopItemCoef")
    @Expose
    @DatabaseField(columnName = "shopItemCoef")
    private Float shopItemCoef;
    @SerializedName("shopItemVAT")
    @Expose
    @DatabaseField(columnName = "shopItemVAT")
    private String shopItemVAT;
    /**
     * Read from the JSON "documents" key; the field name differs from both that key and the
     * getDocuments accessor.
     */
    @SerializedName("documents")
    @Expose
    private ArrayList<UserDocument> requiredDocuments;
    @ForeignCollectionField(columnName = "documents")
    private ForeignCollection<UserDocument> documentsCollection;

    /**
     * Stored in the database but has no Expose or SerializedName annotation, so Gson skips it when
     * it is set to honour only Expose fields.
     */
    @DatabaseField
    private boolean photoMandatory;

    /**
     * All three collections come from the shop item DAO, so construction needs DatabaseHelper and
     * the application context; each string passed matches its annotation's columnName.
     */
    public ShopItem() {
        documentsCollection = DatabaseHelper.getInstance(TicketVirtuelLibraryApplication.getContext())
                .getShopItemDao1_6().getEmptyForeignCollection("documents");
        productsCollection = DatabaseHelper.getInstance(TicketVirtuelLibraryApplication.getContext())
                .getShopItemDao1_6().getEmptyForeignCollection("products");
        fieldsCollection = DatabaseHelper.getInstance(TicketVirtuelLibraryApplication.getContext())
                .getShopItemDao1_6().getEmptyForeignCollection("fields");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // A null document list is written as a null marker, and createTypedArrayList reads it back
        // as null.
        dest.writeTypedList(this.requiredDocuments);
        dest.writeInt(this.id_databalse);
        // Writing the ProductType also writes its shop items, and clears productType on each item
        // in its list before doing so. This item's link is put back afterwards.
        ProductType parent = this.productType;
        // Writing the parent nests its whole item list. Each nested item writes a null parent
        // because the parent has just cleared it, so the nesting stops after one level.
        dest.writeParcelable(parent, flags);
        this.productType = parent;
        dest.writeString(this.shopItemId);
        dest.writeString(this.shopItemName);
        dest.writeString(this.shopItemDescription);
        dest.writeString(this.shopItemImage);
        dest.writeString(this.shopItemPrice);
        dest.writeString(this.shopItemPromoPrice);
        // Presence byte: a coef of 1.5 writes 1 and then 1.5f, while a null coef writes only 0.
        // The reader checks this byte before it reads a float.
        if (this.shopItemCoef == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.shopItemCoef);
        }
        dest.writeString(this.shopItemVAT);
        // Booleans travel as one byte: 1 for true, 0 for false.
        dest.writeByte(this.photoMandatory ? (byte) 1 : (byte) 0);
    }

    protected ShopItem(Parcel in) {
        // Chaining to the no-argument constructor creates the three empty collections. The
        // collection getters need them because they call isEmpty without a null check.
        this();
        this.requiredDocuments = in.createTypedArrayList(UserDocument.CREATOR);
        this.id_databalse = in.readInt();
        // The ProductType read here is a new copy, and its list holds other new ShopItem copies,
        // not this object; the ProductType constructor sets the parent on those copies.
        this.productType = in.readParcelable(ProductType.class.getClassLoader());
        this.shopItemId = in.readString();
        this.shopItemName = in.readString();
        this.shopItemDescription = in.readString();
        this.shopItemImage = in.readString();
        this.shopItemPrice = in.readString();
        this.shopItemPromoPrice = in.readString();
        // Reads must follow the write order exactly, because a Parcel carries no field names. A
        // new field has to go in at the same position on both sides.
        if (in.readByte() == 0) {
            this.shopItemCoef = null;
        } else {
            this.shopItemCoef = in.readFloat();
        }
        this.shopItemVAT = in.readString();
        this.photoMandatory = in.readByte() != 0;
    }

    public static final Creator<ShopItem> CREATOR = new Creator<ShopItem>() {
        public ShopItem createFromParcel(Parcel source) {
            return new ShopItem(source);
        }

        public ShopItem[] newArray(int size) {
            return new ShopItem[size];
        }
    };

    /**
     * @return The requiredDocuments
     */
    public List<UserDocument> getDocuments() {
        // Built from the database collection only while the list is null.
        if (requiredDocuments == null && documentsCollection != null) {
            try {
                requiredDocuments = new ArrayList<>(documentsCollection);
            } catch (Exception e) {
                // documents stay null when the collection can't be read
            }
        }
        return requiredDocuments;
    }

    /**
     * @param requiredDocuments The requiredDocuments
     */
    public void setDocuments(ArrayList<UserDocument> requiredDocuments) {
        this.requiredDocuments = requiredDocuments;
    }

    /**
     * Copies the documents into the collection only while it is empty, so repeated calls do not
     * duplicate them.
     */
    public ForeignCollection<UserDocument> getDocumentsCollection() {
        if (documentsCollection.isEmpty() && requiredDocuments != null && !requiredDocuments.isEmpty())
            documentsCollection.addAll(requiredDocuments);
        return documentsCollection;
    }

    public void setDocumentsCollection(ForeignCollection<UserDocument> documentsCollection) {
        this.documentsCollection = documentsCollection;
    }

    /**
     * Same lazy copy as getDocuments, except that a failure is logged; products then stays null
     * and the next call retries.
     */
    public List<Products> getProducts() {
        if (products == null && productsCollection != null) {
            try {
                products = new ArrayList<>(productsCollection);
            } catch (Exception e) {
                Log.e(ShopItem.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return products;
    }

    public void setProducts(List<Products> products) {
        this.products = products;
    }

    /**
     * Copies products into the collection only while it is empty.
     */
    public ForeignCollection<Products> getProductsCollection() {
        if (productsCollection.isEmpty() && products != null && !products.isEmpty())
            productsCollection.addAll(products);
        return productsCollection;
    }

    public void setProductsCollection(ForeignCollection<Products> productsCollection) {
        this.productsCollection = productsCollection;
    }

    /**
     * Builds the fields list once from the database collection; a failure is logged and the method
     * returns null.
     */
    public List<Fields> getFields() {
        if (fields == null && fieldsCollection != null) {
            try {
                fields = new ArrayList<>(fieldsCollection);
            } catch (Exception e) {
                Log.e(ShopItem.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return fields;
    }

    public void setFields(List<Fields> fields) {
        this.fields = fields;
    }

    /**
     * Copies fields into an empty collection; a non-empty one is returned unchanged.
     */
    public ForeignCollection<Fields> getFieldsCollection() {
        if (fieldsCollection.isEmpty() && fields != null && !fields.isEmpty())
            fieldsCollection.addAll(fields);
        return fieldsCollection;
    }

    public void setFieldsCollection(ForeignCollection<Fields> collection) {
        fieldsCollection = collection;
    }

    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public String getShopItemId() {
        return shopItemId;
    }

    public void setShopItemId(String shopItemId) {
        this.shopItemId = shopItemId;
    }

    public String getShopItemName() {
        return shopItemName;
    }

    public void setShopItemName(String shopItemName) {
        this.shopItemName = shopItemName;
    }

    public String getShopItemDescription() {
        return shopItemDescription;
    }

    public void setShopItemDescription(String shopItemDescription) {
        this.shopItemDescription = shopItemDescription;
    }

    public String getShopItemImage() {
        return shopItemImage;
    }

    public void setShopItemImage(String shopItemImage) {
        this.shopItemImage = shopItemImage;
    }

    public String getShopItemPrice() {
        return shopItemPrice;
    }

    public void setShopItemPrice(String shopItemPrice) {
        this.shopItemPrice = shopItemPrice;
    }

    public String getShopItemPromoPrice() {
        return shopItemPromoPrice;
    }

    public void setShopItemPromoPrice(String shopItemPromoPrice) {
        this.shopItemPromoPrice = shopItemPromoPrice;
    }

    public Float getShopItemCoef() {
        return shopItemCoef;
    }

    public void setShopItemCoef(Float shopItemCoef) {
        this.shopItemCoef = shopItemCoef;
    }

    public String getShopItemVAT() {
        return shopItemVAT;
    }

    public void setShopItemVAT(String shopItemVAT) {
        this.shopItemVAT = shopItemVAT;
    }

    public boolean isPhotoMandatory() {
        return photoMandatory;
    }

    public void setPhotoMandatory(boolean photoMandatory) {
        this.photoMandatory = photoMandatory;
    }
}
