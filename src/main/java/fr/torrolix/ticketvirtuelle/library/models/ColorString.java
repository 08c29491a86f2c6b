/*
 * Holds one color string linked to a ShopType. ORMLite persists it with a generated id and a
 * foreign ShopType column, and Android passes it between components as a Parcel.
 * getYourClass/setYourClass and getShopType/setShopType read and write the same field.
 */
package fr.torrolix.ticketvirtuelle.library.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;

public class ColorString implements Parcelable {
    public ColorString() {
    }
    /**
     * ORMLite assigns the id on insert while it is 0; allowGeneratedIdInsert lets a nonzero id set
     * beforehand, such as one restored from a parcel, be inserted as is.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;
    /**
     * Only the ShopType's id is stored in this row, so a loaded ShopType carries just its id
     * unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private ShopType aShopType;
    @DatabaseField
    private String color;

    public ShopType getYourClass() {
        return aShopType;
    }

    public void setYourClass(ShopType aShopType) {
        this.aShopType = aShopType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the id, the ShopType and the color in the order writeToParcel writes them; changing
     * one side alone misreads every later field.
     */
    protected ColorString(Parcel in) {
        id_databalse= in.readInt();
        aShopType = (ShopType) in.readParcelable(ShopType.class.getClassLoader());
        color = in.readString();
    }
    public static final Creator<ColorString> CREATOR = new Creator<ColorString>() {
        @Override
        public ColorString createFromParcel(Parcel in) {
            return new ColorString(in);
        }

        @Override
        public ColorString[] newArray(int size) {
            return new ColorString[size];
        }
    };

    public ShopType getShopType() {
        return aShopType;
    }

    public void setShopType(ShopType aShopType) {
        this.aShopType = aShopType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_databalse);
        dest.writeParcelable(aShopType, flags);
        dest.writeString(color);
    }
}
