/*
 * Stores client settings, a QR code validation flag and a payment solution string, as a row of the
 * ORMLite table "configuration" after Gson reads them from JSON, and passes them across Android
 * components as a Parcelable.
 */
package fr.torrolix.ticketvirtuelle.library.models.networkresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "configuration")
public class Configuration implements Parcelable {

    @Expose
    @SerializedName("qrcodeValidation")
    @DatabaseField
    private boolean qrcodeValidation;
    @Expose
    @SerializedName("paymentSolution")
    @DatabaseField
    private String paymentSolution;
    /**
     * Local primary key set by the database; allowGeneratedIdInsert lets a row be inserted with an
     * id already set instead of a generated one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    protected Configuration(Parcel in) {
        id = in.readInt();
        // The boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads as true.
        qrcodeValidation = in.readByte() != 0;
        paymentSolution = in.readString();
    }

    public static final Creator<Configuration> CREATOR = new Creator<Configuration>() {
        @Override
        public Configuration createFromParcel(Parcel in) {
            return new Configuration(in);
        }

        @Override
        public Configuration[] newArray(int size) {
            return new Configuration[size];
        }
    };

    public Configuration() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeByte((byte) (qrcodeValidation ? 1 : 0));
        dest.writeString(paymentSolution);
    }
}
