/*
 * Wallet ticket that Gson fills from JSON and ORMLite stores in table myticket, with its
 * TicketInfo saved and reloaded as a foreign row. It is also Parcelable and shares a two-way link
 * with its ProductMyTickets: each class's writer clears the other side's back-reference while
 * writing it so the pair does not recurse, and both Parcel constructors relink the pair after
 * reading. The product and colors fields are not columns, so they exist only in memory, JSON and
 * Parcels.
 */
package fr.torrolix.ticketvirtuelle.library.models.shopresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TicketInfo;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "myticket")
public class ShopType implements Parcelable {

    /**
     * Local key generated by the database; an insert keeps an id already set here because
     * allowGeneratedIdInsert is on.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    int id_databalse;

    @Expose
    @DatabaseField
    @SerializedName("userQuantity")
    private Integer userQuantity;

    @Expose
    @DatabaseField
    @SerializedName("ticketId")
    private String ticketId;

    @Expose
    @DatabaseField
    @SerializedName("backgroundImage")
    private String backgroundImage;

    /**
     * Gson maps the JSON key networkTicketImage onto this differently named field.
     */
    @Expose
    @DatabaseField
    @SerializedName("networkTicketImage")
    private String imageValidTicket;

    /**
     * Without SerializedName, Gson matches the JSON key by the field name networkId.
     */
    @Expose
    @DatabaseField
    private String networkId;

    /**
     * Not a column; in the database the link lives only in the product row's foreign column back
     * to this ticket.
     */
    @Expose
    @SerializedName("product")
    private ProductMyTickets product;

    /**
     * Neither exposed nor given a JSON name; the column is declared with an empty-string default.
     */
    @DatabaseField(defaultValue = "")
    private String DateDebut;

    @DatabaseField(defaultValue = "")
    private String DateFin;

    @Expose
    @DatabaseField
    @SerializedName("signature")
    private String signature;

    /**
     * foreignAutoCreate inserts the TicketInfo row when this ticket is created with an unsaved
     * one, and foreignAutoRefresh loads all its fields on query, not only its id.
     */
    @Expose
    @DatabaseField(foreign = true, foreignAutoCreate=true, foreignAutoRefresh=true)
    @SerializedName("ticketInfo")
    private TicketInfo ticketInfo;

    @Expose
    @DatabaseField
    @SerializedName("remainingPunches")
    private Integer remainingPunches;

    @Expose
    @DatabaseField
    @SerializedName("userPhoto")
    private String userPhoto;

    @Expose
    @DatabaseField
    @SerializedName("punched")
    private Integer punched;

    /**
     * Not a column, so a ticket loaded from the database keeps this empty list from the
     * initializer.
     */
    @Expose
    @SerializedName("colors")
    private List<String> colors = new ArrayList<>();

    /**
     * ORMLite needs this no-argument constructor to create objects for queried rows.
     */
    public ShopType() {
    }

    /**
     * Reads in the order writeToParcel writes. Each nullable Integer is preceded by a flag byte: 0
     * means null, otherwise an int follows; for example punched 3 was written as byte 1 then 3,
     * and null as byte 0 alone.
     */
    protected ShopType(Parcel in) {
        id_databalse = in.readInt();
        if (in.readByte() == 0) {
            userQuantity = null;
        } else {
            userQuantity = in.readInt();
        }
        ticketId = in.readString();
        backgroundImage = in.readString();
        imageValidTicket = in.readString();
        networkId = in.readString();
        // The product was written with its back-link cleared, so it arrives without a parent and
        // is relinked below.
        product = in.readParcelable(ProductMyTickets.class.getClassLoader());
        DateDebut = in.readString();
        DateFin = in.readString();
        signature = in.readString();
        ticketInfo = in.readParcelable(TicketInfo.class.getClassLoader());
        // Returns null if a null list was written, so colors can end up null after unparcelling.
        colors = in.createStringArrayList();
        if (in.readByte() == 0) {
            remainingPunches = null;
        } else {
            remainingPunches = in.readInt();
        }
        userPhoto = in.readString();
        if (in.readByte() == 0) {
            punched = null;
        } else {
            punched = in.readInt();
        }

        // Points the product back at this newly read ShopType.
        if (product != null) {
            product.setMyTickets(this);
        }

    }

    /**
     * Field order here is the contract with the Parcel constructor; a new field must go at the
     * same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_databalse);
        if (userQuantity == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(userQuantity);
        }
        dest.writeString(ticketId);
        dest.writeString(backgroundImage);
        dest.writeString(imageValidTicket);
        dest.writeString(networkId);
        // Cuts the product's link to this object before writing it. Otherwise
        // ProductMyTickets.writeToParcel would write this ShopType again, and the two would
        // recurse without end. The link is restored once the product has been written.
        if (product != null) {
            product.setMyTickets(null);
        }
        dest.writeParcelable(product, flags);
        if (product != null) {
            product.setMyTickets(this);
        }
        dest.writeString(DateDebut);
        dest.writeString(DateFin);
        dest.writeString(signature);
        // TicketInfo is written with its class name, or as a null marker when absent, so
        // readParcelable can rebuild it.
        dest.writeParcelable(ticketInfo, flags);
        dest.writeStringList(colors);
        if (remainingPunches == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(remainingPunches);
        }
        dest.writeString(userPhoto);
        if (punched == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(punched);
        }
    }

    /**
     * Used by readParcelable and the framework to rebuild a ShopType through the Parcel
     * constructor.
     */
    public static final Creator<ShopType> CREATOR = new Creator<ShopType>() {
        @Override
        public ShopType createFromParcel(Parcel in) {
            return new ShopType(in);
        }

        @Override
        public ShopType[] newArray(int size) {
            return new ShopType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }

    public Integer getUserQuantity() {
        return userQuantity;
    }

    public void setUserQuantity(Integer userQuantity) {
        this.userQuantity = userQuantity;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getImageValidTicket() {
        return imageValidTicket;
    }

    public void setImageValidTicket(String imageValidTicket) {
        this.imageValidTicket = imageValidTicket;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public ProductMyTickets getProduct() {
        return product;
    }

    public void setProduct(ProductMyTickets product) {
        this.product = product;
    }

    public String getDateDebut() {
        return DateDebut;
    }

    public void setDateDebut(String dateDebut) {
        DateDebut = dateDebut;
    }

    public String getDateFin() {
        return DateFin;
    }

    public void setDateFin(String dateFin) {
        DateFin = dateFin;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(TicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public Integer getRemainingPunches() {
        return remainingPunches;
    }

    public void setRemainingPunches(Integer remainingPunches) {
        this.remainingPunches = remainingPunches;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public Integer getPunched() {
        return punched;
    }

    public void setPunched(Integer punched) {
        this.punched = punched;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by a caller change this ticket.
     */
    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    /**
     * The product is printed through getToString(false) so it does not print this ShopType again;
     * remainingPunches, userPhoto and punched are left out.
     */
    public String getToString(boolean withProduct){
        return "ShopType{" +
                "id_databalse=" + id_databalse +
                ", userQuantity=" + userQuantity +
                ", ticketId='" + ticketId + '\'' +
                ", backgroundImage='" + backgroundImage + '\'' +
                ", imageValidTicket='" + imageValidTicket + '\'' +
                ", networkId='" + networkId + '\'' +
                (withProduct && product != null ? ", product=" + product.getToString(false) : "") +
                ", DateDebut='" + DateDebut + '\'' +
                ", DateFin='" + DateFin + '\'' +
                ", signature='" + signature + '\'' +
                ", ticketInfo=" + ticketInfo +
                ", colors=" + colors +
                '}';
    }

    @Override
    public String toString() {
        return getToString(true);
    }
}
