/*
 * Holds a parent's phone number, first name and last name for a User. ORMLite stores it in table
 * parent with a foreign user link, Gson maps the three exposed fields, and Parcelable copies the
 * id and the three strings but not the user. Constructors build it empty, from the three values,
 * or from the three values plus the owning user.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "parent")
public class UserParent implements Parcelable {

    /**
     * ORMLite-generated key; it is parceled and also printed by User.toString.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_databalse;
    @DatabaseField(foreign = true)
    User user;
    @Expose
    @SerializedName("userPhoneNumber")
    @DatabaseField
    private String userPhoneNumber;
    @Expose
    @SerializedName("userName")
    @DatabaseField
    private String userName;
    @Expose
    @SerializedName("userLastname")
    @DatabaseField
    private String userLastname;

    public UserParent() {
    }

    public UserParent(String userPhoneNumber, String name, String lastName) {
        this.userPhoneNumber = userPhoneNumber;
        this.userName = name;
        this.userLastname = lastName;
    }

    /**
     * Delegates to the three-value constructor, then sets the owner.
     */
    public UserParent(User user, String userPhoneNumber, String name, String lastName) {
        this(userPhoneNumber, name, lastName);
        this.user = user;
    }

    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public void setUserPhoneNumber(String userPhoneNumber) {
        this.userPhoneNumber = userPhoneNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLastname() {
        return userLastname;
    }

    public void setUserLastname(String userLastname) {
        this.userLastname = userLastname;
    }

    /**
     * Matches the writeToParcel order of id, phone, name and last name; the user stays null until
     * User's parcel constructor relinks it.
     */
    protected UserParent(Parcel in) {
        id_databalse = in.readInt();
        userPhoneNumber = in.readString();
        userName = in.readString();
        userLastname = in.readString();
    }

    public static final Creator<UserParent> CREATOR = new Creator<UserParent>() {
        @Override
        public UserParent createFromParcel(Parcel in) {
            return new UserParent(in);
        }

        @Override
        public UserParent[] newArray(int size) {
            return new UserParent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_databalse);
        dest.writeString(userPhoneNumber);
        dest.writeString(userName);
        dest.writeString(userLastname);
    }

    @Override
    public String toString() {
        // Only @Expose fields are serialized, so the output holds userPhoneNumber, userName and
        // userLastname.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        User temp = user;
        // The user link is cleared only for the toJson call and restored afterwards, leaving the
        // object unchanged; if toJson threw, user would stay null.
        user = null;
        String str = gson.toJson(this);
        user = temp;
        return str;
    }
}
