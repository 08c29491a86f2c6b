/*
 * Models one account, carried three ways: ORMLite stores its scalar fields in table user, Gson
 * fills the exposed fields from replies, and Parcelable copies it between Android components. The
 * address and parent objects hold a back reference to this user, so writeToParcel detaches it
 * before writing them and the parcel constructor relinks them after reading. Several getters trim
 * text or turn an empty picture URL into null. getBirthDate parses the stored birthday string on
 * demand, trying two patterns in turn.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

@DatabaseTable(tableName = "user")
public class User implements Parcelable, Serializable {

    /**
     * Full date-and-time pattern, tried first by getBirthDate; a date-only string fails it because
     * the literal T part is missing, and then DATE_FORMAT_2 is tried.
     */
    private final String DATE_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss";
    private final String DATE_FORMAT_2 = "yyyy-MM-dd";
    // normal fields
    @DatabaseField
    @Expose
    @SerializedName("userBirthday")
    private String birthdayDate;
    @DatabaseField
    @Expose
    @SerializedName("userToken")
    private String userToken;
    @DatabaseField
    @Expose
    @SerializedName("userName")
    private String userName;
    @DatabaseField
    @Expose
    @SerializedName("userLastname")
    private String userLastname;
    @DatabaseField
    @Expose
    @SerializedName("userMail")
    private String userMail;
    @Expose
    @DatabaseField
    @SerializedName("userPhoneNumber")
    private String userPhoneNumer;
    @Expose
    @DatabaseField
    @SerializedName("userPaymentId")
    private String userPaymentId;
    /**
     * Kept as one string column, separate from userNetworksId, which is a list with no database
     * column.
     */
    @Expose
    @DatabaseField
    private String listOfNetwork;
    @DatabaseField
    @Expose
    @SerializedName("userPictureUrl")
    private String userPictureUrl;
    /**
     * address, userParent, wallets, userNetworksId and documents carry no DatabaseField, so
     * ORMLite does not store them in this row; only Gson and the parcel move them.
     */
    @Expose
    @SerializedName("address")
    private UserAddress address;
    @Expose
    @SerializedName("parent")
    private UserParent userParent;
    @Expose
    @SerializedName("wallet")
    private Map<String, Map<String, List<ShopType>>> wallets;
    /**
     * Starts as an empty list so a new object returns a non-null list, though setUserNetworksId
     * can still replace it with null.
     */
    @Expose
    @SerializedName("userNetworksId")
    private List<Integer> userNetworksId = new ArrayList<>();
    @DatabaseField
    @Expose
    @SerializedName("userId")
    private String userId;
    @DatabaseField
    @Expose
    @SerializedName("userStatus")
    private String userStatus;
    @DatabaseField
    @Expose
    @SerializedName("isParent")
    private Boolean isParent;
    @Expose
    @SerializedName("documents")
    private List<UserDocument> documents;


    /**
     * Primary key generated by ORMLite; allowGeneratedIdInsert lets a row keep an id that is
     * already set when inserted.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    int id_database;

    /**
     * ORMLite needs a no-argument constructor to build rows before filling their fields.
     */
    public User() {

    }

    public User(String userId, String userName, String userLastname) {
        this.userId = userId;
        this.userName = userName;
        this.userLastname = userLastname;
    }

    public String getUserPaymentId() {
        return userPaymentId;
    }

    public void setUserPaymentId(String userPaymentId) {
        this.userPaymentId = userPaymentId;
    }

    public String getListOfNetwork() {
        return listOfNetwork;
    }

    public void setListOfNetwork(String s) {
        this.listOfNetwork = s;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * Trims only on read, so the stored value keeps any spaces that setUserName received; null
     * stays null.
     */
    public String getUserName() {
        return userName == null ? null : userName.trim();
    }

    /**
     * Joins the raw, untrimmed fields, so a missing part appears as the text null, e.g. name "A "
     * with no last name gives "A  null".
     */
    public String getFullName() {
        return this.userName + " " + this.userLastname;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLastname() {
        return userLastname == null ? null : userLastname.trim();
    }

    public void setUserLastname(String userLastname) {
        this.userLastname = userLastname;
    }

    public String getUserMail() {
        return userMail == null ? null : userMail.trim();
    }

    public void setUserMail(String userMail) {
        // Unlike the other setters this one trims on write, so the stored mail is already trimmed;
        // null passes through unchanged.
        this.userMail = userMail == null ? userMail : userMail.trim();
    }

    public String getUserPhoneNumer() {
        return userPhoneNumer == null ? null : userPhoneNumer.trim();
    }

    public void setUserPhoneNumer(String userPhoneNumer) {
        this.userPhoneNumer = userPhoneNumer;
    }

    public String getUserPictureUrl() {
        // An empty URL is returned as null; values filled by Gson or the parcel skip the setter's
        // check, so the getter repeats it.
        return this.userPictureUrl != null && this.userPictureUrl.equals("") ? null : this.userPictureUrl;
    }

    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = (userPictureUrl != null && userPictureUrl.equals("")) ? null : userPictureUrl;
    }

    public UserAddress getAddress() {
        return address;
    }

    public void setAddress(UserAddress address) {
        this.address = address;
    }

    public List<Integer> getUserNetworksId() {
        return userNetworksId;
    }

    public void setUserNetworksId(List<Integer> userNetworksId) {
        this.userNetworksId = userNetworksId;
    }

    public String getBirthdayDate() {
        return birthdayDate;
    }

    /**
     * Returns null when birthdayDate is null or matches neither pattern; a new SimpleDateFormat is
     * built on each call and uses the default time zone.
     */
    @Nullable
    public Date getBirthDate() {
        try {
            // The null check keeps parse from receiving null, which would throw a
            // NullPointerException that the ParseException handler does not catch.
            if (this.birthdayDate != null)
                return new SimpleDateFormat(DATE_FORMAT_1).parse(this.birthdayDate);
            else
                return null;
        } catch (ParseException e) {
            // Reached when the date-time pattern fails, e.g. for a date-only value; the same
            // string is then retried with DATE_FORMAT_2.
            try {
                return new SimpleDateFormat(DATE_FORMAT_2).parse(this.birthdayDate);
            } catch (ParseException e1) {
                // Both patterns failed, so the stack trace is printed and control falls through to
                // return null.
                e1.printStackTrace();
            }
        }
        return null;
    }

    public void setBirthdayDate(String birthdayDate) {
        this.birthdayDate = birthdayDate;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Returns the boxed flag, which is null when neither the reply nor a setter gave a value.
     */
    public Boolean getParent() {
        return isParent;
    }

    public void setParent(Boolean parent) {
        isParent = parent;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getId_database() {
        return id_database;
    }

    public void setId_database(int id_database) {
        this.id_database = id_database;
    }

    public List<UserDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(List<UserDocument> documents) {
        this.documents = documents;
    }

    public UserParent getUserParent() {
        return userParent;
    }

    public void setUserParent(UserParent userParent) {
        this.userParent = userParent;
    }

    public Map<String, Map<String, List<ShopType>>> getWallets() {
        return wallets;
    }

    public void setWallets(Map<String, Map<String, List<ShopType>>> wallets) {
        this.wallets = wallets;
    }

    @Override
    public String toString() {
        // The address prints through UserAddress.toString, whose JSON has no user link, and the
        // parent's four fields are written out inline, so neither child prints this user again and
        // no recursion arises.
        return "User{" +
                "id_databalse=" + id_database +
                ", birthdayDate='" + birthdayDate + '\'' +
                ", userToken='" + userToken + '\'' +
                ", userName='" + userName + '\'' +
                ", userLastname='" + userLastname + '\'' +
                ", userMail='" + userMail + '\'' +
                ", userPhoneNumer='" + userPhoneNumer + '\'' +
                ", userPaymentId='" + userPaymentId + '\'' +
                ", listOfNetwork='" + listOfNetwork + '\'' +
                ", userPictureUrl='" + userPictureUrl + '\'' +
                ", address=" + address +
                ", wallets=" + wallets +
                ", userNetworksId=" + userNetworksId +
                ", userId='" + userId + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", isParent=" + isParent +
                ", documents=" + documents +
                ", userParent= Parent{" +
                (userParent != null ? ("id_databalse=" + userParent.getId_databalse() +
                ", userPhoneNumber='" + userParent.getUserPhoneNumber() + '\'' +
                ", userName='" + userParent.getUserName() + '\'' +
                ", userLastname='" + userParent.getUserLastname() + '\'' + "}") : "null") +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
     * mirrored on the other, or every later read is misaligned.
     */
    protected User(Parcel in) {
        id_database = in.readInt();
        birthdayDate = in.readString();
        userToken = in.readString();
        userName = in.readString();
        userLastname = in.readString();
        userMail = in.readString();
        userPhoneNumer = in.readString();
        userPaymentId = in.readString();
        listOfNetwork = in.readString();
        userPictureUrl = in.readString();
        address = in.readParcelable(UserAddress.class.getClassLoader());
        // Relinks each child to this user, since writeToParcel wrote them without the back
        // reference.
        if(address != null) address.setUser(this);
        userParent = in.readParcelable(UserParent.class.getClassLoader());
        if(userParent != null) userParent.setUser(this);
        // wallet entry count; the wallets themselves are not restored
        in.readInt();
        userNetworksId = new ArrayList<>();
        // readList appends into the fresh list; a list written as null comes back here as an empty
        // list.
        in.readList(userNetworksId, Integer.class.getClassLoader());
        userId = in.readString();
        userStatus = in.readString();
        isParent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        documents = new ArrayList<>();
        in.readList(documents, Object.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild User objects and arrays from a parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeInt(id_database);
        dest.writeString(birthdayDate);
        dest.writeString(userToken);
        dest.writeString(userName);
        dest.writeString(userLastname);
        dest.writeString(userMail);
        dest.writeString(userPhoneNumer);
        dest.writeString(userPaymentId);
        dest.writeString(listOfNetwork);
        dest.writeString(userPictureUrl);
        // detach the back references so the children don't parcel this user again
        User user = null;
        // The user taken from the address is put back on both children after writing, so this
        // user's object graph is left as it was.
        if(address != null) {
            user = address.getUser();
            // Needed because UserAddress.writeToParcel writes its user as a parcelable; if the
            // link were kept, writing it would write this user again, which writes the address
            // again, without end.
            address.setUser(null);
            if(userParent != null) userParent.setUser(null);
        }
        dest.writeParcelable(address, parcelableFlags);
        dest.writeParcelable(userParent, parcelableFlags);
        if(address != null) {
            address.setUser(user);
            if(userParent != null) userParent.setUser(user);
        }
        // Only the entry count is written; the map itself is dropped, and the reading constructor
        // discards the count.
        dest.writeInt(wallets != null ? wallets.size() : 0);
        dest.writeList(userNetworksId);
        dest.writeString(userId);
        dest.writeString(userStatus);
        // writeValue keeps a null isParent distinct from false, matching readValue in the parcel
        // constructor.
        dest.writeValue(isParent);
        dest.writeList(documents);
    }
}
