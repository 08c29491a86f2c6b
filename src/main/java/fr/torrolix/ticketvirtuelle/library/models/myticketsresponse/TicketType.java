/*
 * Carries one ticket type entry, a product id and the user's quantity of it, read from JSON by
 * Gson and passed across Android components as a Parcelable. writeToParcel writes userQuantity and
 * then productId, and the Parcel constructor used by CREATOR reads them back in that same order.
 */
package fr.torrolix.ticketvirtuelle.library.models.myticketsresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TicketType implements Parcelable {

    @Expose
    @SerializedName("userQuantity")
    private Integer userQuantity;
    @Expose
    @SerializedName("productId")
    private Integer productId;


    public TicketType() {

    }

    protected TicketType(Parcel in) {
        // Both fields are nullable Integers, so they go through readValue, which gives back null
        // wherever writeValue wrote a null.
        userQuantity = (Integer) in.readValue(Integer.class.getClassLoader());
        productId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<TicketType> CREATOR = new Creator<TicketType>() {
        @Override
        public TicketType createFromParcel(Parcel in) {
            return new TicketType(in);
        }

        @Override
        public TicketType[] newArray(int size) {
            return new TicketType[size];
        }
    };

    @Override
    public String toString() {
        return "TicketType{" +
                "userQuantity=" + userQuantity +
                ", productId=" + productId +
                '}';
    }


    public Integer getUserQuantity() {
        return userQuantity;
    }

    public void setUserQuantity(Integer userQuantity) {
        this.userQuantity = userQuantity;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without also changing the constructor would silently exchange
        // quantity and product id on the receiving side.
        dest.writeValue(userQuantity);
        dest.writeValue(productId);
    }
}
