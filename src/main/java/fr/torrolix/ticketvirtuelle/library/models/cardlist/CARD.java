/*
 * Models one card from the card-list reply. Gson fills the id, the nested EXTRA and the ids array
 * from the ID, EXTRA and IDS keys. The object is parcelled together with a cardIsChecked selection
 * flag, which Gson does not map; the no-arg constructor keeps it at its default false after
 * parsing.
 */
package fr.torrolix.ticketvirtuelle.library.models.cardlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CARD implements Parcelable {

    @Expose
    @SerializedName("ID")
    private String id;
    @Expose
    @SerializedName("EXTRA")
    private EXTRA eXTRA;
    @Expose
    @SerializedName("IDS")
    private String[] ids;
    private Boolean cardIsChecked = false;


    public CARD() {
    }


    /**
     * Reads the flag first, then the id, EXTRA and ids, the order writeToParcel uses; readValue
     * lets a null flag round-trip.
     */
    protected CARD(Parcel in) {
        cardIsChecked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        id = in.readString();
        eXTRA = (EXTRA) in.readParcelable(EXTRA.class.getClassLoader());
        // Returns null when a null array was written.
        ids = in.createStringArray();
    }



    /**
     * @return The iD
     */
    public String getID() {
        return id;
    }


    /**
     * @return The eXTRA
     */
    public EXTRA getEXTRA() {
        return eXTRA;
    }

    /**
     * @param eXTRA The EXTRA
     */
    public void setEXTRA(EXTRA eXTRA) {
        this.eXTRA = eXTRA;
    }

    public String[] getIds() {
        return ids;
    }

    /**
     * Leaves out ids and the flag; the EXTRA part prints through EXTRA.toString as JSON.
     */
    @Override
    public String toString() {
        return "CARD{" + "iD='" + id + '\'' + ", eXTRA=" + eXTRA + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(cardIsChecked);
        dest.writeString(id);
        dest.writeParcelable(eXTRA, flags);
        dest.writeStringArray(ids);
    }

    public static final Creator<CARD> CREATOR = new Creator<CARD>() {
        @Override
        public CARD createFromParcel(Parcel in) {
            return new CARD(in);
        }

        @Override
        public CARD[] newArray(int size) {
            return new CARD[size];
        }
    };
}
