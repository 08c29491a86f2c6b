/*
 * Models a validated ticket that Gson fills from JSON, ORMLite stores as a row of validatedticket,
 * and Android passes between components as a Parcelable. Only fields marked DatabaseField are
 * columns, so colors and ticketInfo are not saved in this table; the ticket's TicketInfo is linked
 * from the TicketInfo side through its foreign column. imageValidTicket, timezone and
 * networkBackgroundPictrue have a SerializedName but no Expose, so a Gson built to require Expose
 * skips them. writeToParcel and the Parcel constructor handle the same sixteen values in the same
 * order.
 */
package fr.torrolix.ticketvirtuelle.library.models.validticketresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nullable;

@DatabaseTable(tableName = "validatedticket")
public class TorrolixTicket implements Parcelable {

    /**
     * ORMLite generates this id on insert while it is still 0; a nonzero value that has already
     * been set is inserted as it is.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    int id_databalse;

    @SerializedName("imageValidTicket")
    @DatabaseField(columnName = "imageValidTicket")
    private String imageValidTicket;
    @SerializedName("timezone")
    @DatabaseField(columnName = "timezone")
    private String timezone;

    @Expose
    @SerializedName("networkId")
    @DatabaseField
    private String networkId;

    /**
     * Starts as an empty list, so a new object, or one loaded by ORMLite (which has no column for
     * it), returns an empty list rather than null. Gson keeps this list when the key is absent but
     * sets null when the JSON value is null.
     */
    @Expose
    @SerializedName("colors")
    private List<String> colors = new ArrayList<>();

    @Expose
    @SerializedName("ticketId")
    @DatabaseField
    private String ticketId;

    @Expose
    @SerializedName("remainingPunches")
    @DatabaseField
    private String remainingPunches;

    @Expose
    @SerializedName("signature")
    @DatabaseField
    private String signature;

    /**
     * A boxed Integer, so it can be null. The parcel uses writeValue and readValue to keep that
     * null instead of turning it into 0.
     */
    @DatabaseField
    private Integer productId;

    @DatabaseField
    private String mColorString;

    @DatabaseField
    private String mTitleOfTicket;

    @SerializedName("backgroundImage")
    @DatabaseField
    private String networkBackgroundPictrue;

    /**
     * A Boolean, so null means no value was given. It is also written with writeValue to keep the
     * null across a parcel.
     */
    @Expose
    @SerializedName("photoMandatory")
    @DatabaseField
    private Boolean photoMandatory;


    /**
     * Not a column. A ticket loaded from the database has null here until it is set from the
     * matching TicketInfo row.
     */
    @Expose
    @SerializedName("ticketInfo")
    private TicketInfo ticketInfo;

    /**
     * defaultValue is the column default ORMLite uses when it creates the table. With no
     * SerializedName, the JSON key is this field's name under Gson's naming policy.
     */
    @Expose
    @DatabaseField(defaultValue = "")
    private String userId;

    @Expose
    @SerializedName("userPhoto")
    @DatabaseField
    private String userPhoto;

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getImageValidTicket() {
        return imageValidTicket;
    }

    public void setImageValidTicket(String imageValidTicket) {
        this.imageValidTicket = imageValidTicket;
    }

    /**
     * Fills a missing zone with the device's default ID and stores it in the field. For example,
     * on a device set to Europe/Paris, a null field becomes "Europe/Paris", and later saves or
     * parcels carry that value. After this, the field is never null again unless setTimezone(null)
     * is called.
     */
    public String getTimezone() {
        if (timezone == null) {
            timezone = TimeZone.getDefault().getID();
        }
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }


    public String getNetworkBackgroundPictrue() {
        return networkBackgroundPictrue;
    }

    public void setNetworkBackgroundPictrue(String networkBackgroundPictrue) {
        this.networkBackgroundPictrue = networkBackgroundPictrue;
    }

    public String getmTitleOfTicket() {
        return mTitleOfTicket;
    }

    public void setmTitleOfTicket(String mTitleOfTicket) {
        this.mTitleOfTicket = mTitleOfTicket;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }

    /**
     * ORMLite needs a no-argument constructor for query results, and Gson uses it as well, which
     * is how colors starts as an empty list.
     */
    public TorrolixTicket() {
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public String getmColorString() {
        return mColorString;
    }

    public void setmColorString(String mColorString) {
        this.mColorString = mColorString;
    }


    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Nullable
    public TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(TicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }


    /**
     * Returns the held list itself, so changes made through it change this ticket.
     */
    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getRemainingPunches() {
        return remainingPunches;
    }

    public void setRemainingPunches(String remainingPunches) {
        this.remainingPunches = remainingPunches;
    }

    public Boolean getPhotoMandatory() {
        return photoMandatory;
    }

    public void setPhotoMandatory(Boolean photoMandatory) {
        this.photoMandatory = photoMandatory;
    }


    /**
     * Reads the sixteen values in the exact order writeToParcel writes them. Any change to one
     * method must be mirrored in the other.
     */
    protected TorrolixTicket(Parcel in) {
        id_databalse = in.readInt();
        networkId = in.readString();
        colors = in.createStringArrayList();
        ticketId = in.readString();
        remainingPunches = in.readString();
        signature = in.readString();
        productId = (Integer) in.readValue(Integer.class.getClassLoader());
        mColorString = in.readString();
        // Nested read through TicketInfo's CREATOR. It yields null when the writer sent a null
        // TicketInfo.
        ticketInfo = in.readParcelable(TicketInfo.class.getClassLoader());
        userId = in.readString();
        imageValidTicket = in.readString();
        timezone = in.readString();
        photoMandatory = (Boolean) in.readValue(Boolean.class.getClassLoader());
        userPhoto = in.readString();
        mTitleOfTicket = in.readString();
        networkBackgroundPictrue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_databalse);
        dest.writeString(networkId);
        dest.writeStringList(colors);
        dest.writeString(ticketId);
        dest.writeString(remainingPunches);
        dest.writeString(signature);
        dest.writeValue(productId);
        dest.writeString(mColorString);
        dest.writeParcelable(ticketInfo, flags);
        dest.writeString(userId);
        dest.writeString(imageValidTicket);
        // Writes the raw field, not getTimezone, so a zone that was never read stays null in the
        // parcel. On the receiving side, the first call to getTimezone fills it from that device's
        // default.
        dest.writeString(timezone);
        dest.writeValue(photoMandatory);
        dest.writeString(userPhoto);
        dest.writeString(mTitleOfTicket);
        dest.writeString(networkBackgroundPictrue);
    }


    public static final Creator<TorrolixTicket> CREATOR = new Creator<TorrolixTicket>() {
        @Override
        public TorrolixTicket createFromParcel(Parcel in) {
            return new TorrolixTicket(in);
        }

        @Override
        public TorrolixTicket[] newArray(int size) {
            return new TorrolixTicket[size];
        }
    };

    /**
     * photoMandatory and userPhoto are left out. TicketInfo does not override toString, so the
     * ticketInfo value prints in Object's default class-and-hash form.
     */
    @Override
    public String toString() {
        return "TorrolixTicket{" +
                "id_databalse=" + id_databalse +
                ", userId='" + userId + '\'' +
                ", networkId='" + networkId + '\'' +
                ", colors=" + colors +
                ", ticketId='" + ticketId + '\'' +
                ", remainingPunches='" + remainingPunches + '\'' +
                ", signature='" + signature + '\'' +
                ", productId=" + productId +
                ", mColorString='" + mColorString + '\'' +
                ", mTitleOfTicket='" + mTitleOfTicket + '\'' +
                ", networkBackgroundPictrue='" + networkBackgroundPictrue + '\'' +
                ", ticketInfo=" + ticketInfo +
                "', imageValidTicket=" + imageValidTicket +
                "', timezone=" + timezone +
                '}';
    }
}
