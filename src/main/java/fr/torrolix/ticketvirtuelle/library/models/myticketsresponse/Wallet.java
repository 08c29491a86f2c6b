/*
 * Holds a list of TicketType entries that Gson reads from the JSON key "1", and parcels that list
 * element by element through TicketType.CREATOR.
 */
package fr.torrolix.ticketvirtuelle.library.models.myticketsresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Wallet implements Parcelable {

    @Expose
    @SerializedName("1")
    private List<TicketType> ticketType = new ArrayList<>();


    public Wallet() {

    }

    protected Wallet(Parcel in) {
        ticketType = in.createTypedArrayList(TicketType.CREATOR);
    }

    public static final Creator<Wallet> CREATOR = new Creator<Wallet>() {
        @Override
        public Wallet createFromParcel(Parcel in) {
            return new Wallet(in);
        }

        @Override
        public Wallet[] newArray(int size) {
            return new Wallet[size];
        }
    };

    /**
     * Returns the stored list itself, so changes the caller makes to it alter this wallet.
     */
    public List<TicketType> getMyTicketType() {
        return ticketType;
    }

    public void setMyTicketType(List<TicketType> ticketType) {
        this.ticketType = ticketType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(ticketType);
    }

    @Override
    public String toString() {
        return "Wallet{" +
                "ticketType=" + ticketType +
                '}';
    }
}
