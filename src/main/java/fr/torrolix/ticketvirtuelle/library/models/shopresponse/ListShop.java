/*
 * Parcelable pair of an item id and a user quantity, moved between Android components by writing
 * both ints to a Parcel and reading them back in the same order.
 */
package fr.torrolix.ticketvirtuelle.library.models.shopresponse;

import android.os.Parcel;
import android.os.Parcelable;

public class ListShop implements Parcelable {

    int itemId;

    int userQuantity;

    public ListShop(int itemId, int userQuantity) {
        this.itemId = itemId;
        this.userQuantity = userQuantity;
    }

    /**
     * Reads itemId then userQuantity; a Parcel holds values by position, not by name, so this
     * order must match writeToParcel.
     */
    protected ListShop(Parcel in) {
        itemId = in.readInt();
        userQuantity = in.readInt();
    }

    public static final Creator<ListShop> CREATOR = new Creator<ListShop>() {
        @Override
        public ListShop createFromParcel(Parcel in) {
            return new ListShop(in);
        }

        @Override
        public ListShop[] newArray(int size) {
            return new ListShop[size];
        }
    };

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public String toString() {
        return "ListShop{" +
                "itemId=" + itemId +
                ", userQuantity=" + userQuantity +
                '}';
    }

    public int getUserQuantity() {
        return userQuantity;
    }

    public void setUserQuantity(int userQuantity) {
        this.userQuantity = userQuantity;
    }

    /**
     * Writes the ints in the order the Parcel constructor reads them; changing one side alone
     * would swap the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(userQuantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
