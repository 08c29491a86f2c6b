/*
 * Holds a card's detail strings, which Gson maps from the keys IS3DS, CTRY, AUTH, NUM, EXP and
 * TYP. ORMLite also persists them in bank_card_info with a generated id, a cardId set through its
 * setter, and the ids array. toString renders the exposed fields as JSON. writeToParcel and the
 * Parcel constructor copy every field in one shared order.
 */
package fr.torrolix.ticketvirtuelle.library.models.cardlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bank_card_info")
public class EXTRA implements Parcelable {

    public EXTRA() {
    }

    /**
     * Not part of the JSON, so it stays 0 after parsing until ORMLite assigns a value on insert.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int idDatabase;

    public int getIdDatabase() {
        return idDatabase;
    }

    public void setIdDatabase(int idDatabase) {
        this.idDatabase = idDatabase;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }


    @DatabaseField
    private String cardId;

    @Expose
    @SerializedName("IS3DS")
    @DatabaseField
    private String iS3DS;
    @Expose
    @SerializedName("CTRY")
    @DatabaseField
    private String cTRY;
    @Expose
    @SerializedName("AUTH")
    @DatabaseField
    private String aUTH;
    @Expose
    @SerializedName("NUM")
    @DatabaseField
    private String nUM;
    @Expose
    @SerializedName("EXP")
    @DatabaseField
    private String eXP;
    @Expose
    @SerializedName("TYP")
    @DatabaseField
    private String tYP;

    @SerializedName("ids")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] ids;


    /**
     * @return The iS3DS
     */
    public String getIS3DS() {
        return iS3DS;
    }

    /**
     * @param iS3DS The IS3DS
     */
    public void setIS3DS(String iS3DS) {
        this.iS3DS = iS3DS;
    }

    /**
     * @return The cTRY
     */
    public String getCTRY() {
        return cTRY;
    }

    /**
     * @param cTRY The CTRY
     */
    public void setCTRY(String cTRY) {
        this.cTRY = cTRY;
    }

    /**
     * @return The aUTH
     */
    public String getAUTH() {
        return aUTH;
    }

    /**
     * @param aUTH The AUTH
     */
    public void setAUTH(String aUTH) {
        this.aUTH = aUTH;
    }

    /**
     * @return The nUM
     */
    public String getNUM() {
        return nUM;
    }

    /**
     * @param nUM The NUM
     */
    public void setNUM(String nUM) {
        this.nUM = nUM;
    }

    /**
     * @return The eXP
     */
    public String getEXP() {
        return eXP;
    }

    /**
     * @param eXP The EXP
     */
    public void setEXP(String eXP) {
        this.eXP = eXP;
    }

    /**
     * @return The tYP
     */
    public String getTYP() {
        return tYP;
    }

    /**
     * @param tYP The TYP
     */
    public void setTYP(String tYP) {
        this.tYP = tYP;
    }

    public void setIds(String[] ids) {
        this.ids = ids;
    }

    public String[] getIds() {
        return ids;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and keeps only @Expose fields, so idDatabase, cardId and
        // ids never appear. Gson drops null fields by default, so an instance with only NUM and
        // TYP set gives an object with just those two keys.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        return gson.toJson(this);
    }


    /**
     * Reads the six strings, then cardId, idDatabase and ids, the order writeToParcel writes. This
     * differs from the field declaration order, so edits must follow the parcel methods, not the
     * declarations.
     */
    protected EXTRA(Parcel in) {
        iS3DS = in.readString();
        cTRY = in.readString();
        aUTH = in.readString();
        nUM = in.readString();
        eXP = in.readString();
        tYP = in.readString();
        cardId = in.readString();
        idDatabase = in.readInt();
        ids = in.createStringArray();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(iS3DS);
        dest.writeString(cTRY);
        dest.writeString(aUTH);
        dest.writeString(nUM);
        dest.writeString(eXP);
        dest.writeString(tYP);
        dest.writeString(cardId);
        dest.writeInt(idDatabase);
        dest.writeStringArray(ids);
    }

    public static final Creator<EXTRA> CREATOR = new Creator<EXTRA>() {
        @Override
        public EXTRA createFromParcel(Parcel in) {
            return new EXTRA(in);
        }

        @Override
        public EXTRA[] newArray(int size) {
            return new EXTRA[size];
        }
    };
}
