/*
 * Stores a card record of four strings (type, number, expiration date, CVV) in the ORMLite table
 * mycarditem and carries it between Android components as a Parcel. The parcel constructor and
 * writeToParcel must keep the same field order. toString hides the CVV value behind a placeholder.
 */
package fr.torrolix.ticketvirtuelle.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mycarditem")
public class MyCard implements Parcelable {
    public MyCard() {
    }

    /**
     * Stays 0 until ORMLite inserts the row and assigns a value; allowGeneratedIdInsert lets a
     * nonzero id set beforehand be inserted as is.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;
    @DatabaseField
    private String cardType;
    @DatabaseField
    private String cardNumber;
    @DatabaseField
    private String expirationDate;
    @DatabaseField
    private String cardCvv;
    /**
     * Selection flag only: it has no DatabaseField and is not parcelled, so cards loaded from the
     * table or rebuilt from a parcel start at false. Because it is a Boolean, a null passed to the
     * setter is kept.
     */
    private Boolean cardIsChecked = false;

    /**
     * Leaves id_databalse at 0, so ORMLite generates the id when this card is first inserted.
     */
    public MyCard(String cardType, String cardNumber, String expirationDate, String cardCvv) {
        this.cardCvv = cardCvv;
        this.expirationDate = expirationDate;
        this.cardNumber = cardNumber;
        this.cardType = cardType;
    }

    public Boolean getCardIsChecked() {
        return cardIsChecked;
    }

    public void setCardIsChecked(Boolean cardIsChecked) {
        this.cardIsChecked = cardIsChecked;
    }

    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }


    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCardCvv() {
        return cardCvv;
    }

    public void setCardCvv(String cardCvv) {
        this.cardCvv = cardCvv;
    }

    /**
     * Read order must match writeToParcel: id, type, number, expiration date, CVV.
     */
    protected MyCard(Parcel in) {
        id_databalse = in.readInt();
        cardType = in.readString();
        cardNumber = in.readString();
        expirationDate = in.readString();
        cardCvv = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_databalse);
        dest.writeString(cardType);
        dest.writeString(cardNumber);
        dest.writeString(expirationDate);
        dest.writeString(cardCvv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MyCard> CREATOR = new Creator<MyCard>() {
        @Override
        public MyCard createFromParcel(Parcel in) {
            return new MyCard(in);
        }

        @Override
        public MyCard[] newArray(int size) {
            return new MyCard[size];
        }
    };

    @Override
    public String toString() {
        return "MyCard{" +
                "id_databalse=" + id_databalse +
                ", cardType='" + cardType + '\'' +
                ", cardNumber='" + cardNumber + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", cardCvv='" + (cardCvv == null ? null : "***") + '\'' +
                ", cardIsChecked=" + cardIsChecked +
                '}';
    }
}
