/*
 * Holds a user's street number, route, city, postal code and state. ORMLite stores it in table
 * useradress with a foreign link to the owning User, Gson maps the exposed fields, and Parcelable
 * copies it, link included. toString renders the non-null address fields as JSON through a
 * UserAddressUpdate. Because the parcel form writes the user link, User.writeToParcel clears that
 * link before writing an address and restores it afterwards.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "useradress")
public class UserAddress implements Parcelable {
    /**
     * Boxed Integer, null until ORMLite generates a value; it is parceled with writeValue so that
     * null survives the round trip.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    Integer address_id;
    /**
     * Foreign column through which ORMLite ties this row to its user; User's parcel constructor
     * sets it again after unparceling.
     */
    @DatabaseField(foreign = true)
    User user;
    @Expose
    @SerializedName("addressStreetNumber")
    @DatabaseField
    private String addressStreetNumber;
    @Expose
    @SerializedName("addressRoute")
    @DatabaseField
    private String addressRoute;
    @Expose
    @SerializedName("addressCity")
    @DatabaseField
    private String addressCity;
    @Expose
    @SerializedName("addressPostalCode")
    @DatabaseField
    private String addressPostalCode;
    @Expose
    @SerializedName("addressState")
    @DatabaseField
    private String addressState;

    public UserAddress() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAddressStreetNumber() {
        return addressStreetNumber;
    }

    public void setAddressStreetNumber(String addressStreetNumber) {
        this.addressStreetNumber = addressStreetNumber;
    }

    public String getAddressRoute() {
        return addressRoute;
    }

    public void setAddressRoute(String addressRoute) {
        this.addressRoute = addressRoute;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressPostalCode() {
        return addressPostalCode;
    }

    public void setAddressPostalCode(String addressPostalCode) {
        this.addressPostalCode = addressPostalCode;
    }

    public String getAddressState() {
        return addressState;
    }

    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    @Override
    public String toString() {
        // Copies only the non-null fields into a UserAddressUpdate and returns Gson's JSON of that
        // object, so the id and the user link never appear in the output.
        UserAddressUpdate userAddressUpdate = new UserAddressUpdate();
        if (this.addressStreetNumber != null) userAddressUpdate.setAddressStreetNumber(this.addressStreetNumber);
        if (this.addressPostalCode != null) userAddressUpdate.setAddressPostalCode(this.addressPostalCode);
        if (this.addressRoute != null) userAddressUpdate.setAddressRoute(this.addressRoute);
        if (this.addressCity != null) userAddressUpdate.setAddressCity(this.addressCity);
        if (this.addressState != null) userAddressUpdate.setAddressState(this.addressState);
        Gson gson = new Gson();
        return gson.toJson(userAddressUpdate);
    }

    /**
     * Reads in the same order as writeToParcel: id, user, then the five address strings.
     */
    protected UserAddress(Parcel in) {
        address_id = (Integer) in.readValue(Integer.class.getClassLoader());
        // When the address was written by User.writeToParcel the link had been cleared, so this
        // reads null and User's parcel constructor relinks it.
        user = in.readParcelable(User.class.getClassLoader());
        addressStreetNumber = in.readString();
        addressRoute = in.readString();
        addressCity = in.readString();
        addressPostalCode = in.readString();
        addressState = in.readString();
    }

    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel in) {
            return new UserAddress(in);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue handles the boxed id so that a null id is preserved.
        dest.writeValue(address_id);
        // A non-null user writes the whole User here, whose writeToParcel writes this address
        // again, so the owner must clear this link first.
        dest.writeParcelable(user, flags);
        dest.writeString(addressStreetNumber);
        dest.writeString(addressRoute);
        dest.writeString(addressCity);
        dest.writeString(addressPostalCode);
        dest.writeString(addressState);
    }

}
