/*
 * Carries a ticket's validity dates, fleet id and timezone, filled by Gson from JSON, saved as a
 * row by ORMLite and passed between Android components as a Parcelable. Every date is kept as the
 * raw string received, and nothing here parses or compares them. The parcel constructor must read
 * the fields in exactly the order writeToParcel writes them: the owning ticket, the row id, then
 * the six strings.
 */
package fr.torrolix.ticketvirtuelle.library.models.validticketresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import javax.annotation.Nullable;

/**
 * Stored in "ticketinfo" and nested inside TorrolixTicket, both in the JSON and in its parcel. The
 * ticket link lives only here, through the foreign column.
 */
@DatabaseTable(tableName = "ticketinfo")
public class TicketInfo implements Parcelable {

    /**
     * ORMLite stores the ticket's id in this column; a plain query sets only that id on the
     * returned TorrolixTicket, and its other fields stay empty until refreshed.
     */
    @DatabaseField(foreign = true)
    TorrolixTicket torrolixTickets;

    /**
     * ORMLite generates this id on insert while it is still 0; allowGeneratedIdInsert makes it
     * insert a nonzero value already set here instead of generating one.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    int id_databalse;

    @Expose
    @SerializedName("startDate")
    @DatabaseField
    private String startDate;

    @Expose
    @SerializedName("endDate")
    @DatabaseField
    private String endDate;

    /**
     * A separate column from endDate, and likewise for ticketStartDate and startDate. Each is
     * stored and returned independently, and any of the four may be null.
     */
    @Expose
    @SerializedName("ticketEndDate")
    @DatabaseField
    private String ticketEndDate;

    @Expose
    @SerializedName("ticketStartDate")
    @DatabaseField
    private String ticketStartDate;

    @Expose
    @SerializedName("fleetId")
    @DatabaseField
    private String fleetId;

    /**
     * Unlike TorrolixTicket.getTimezone, no device fallback is applied here, so this may return
     * null.
     */
    @Expose
    @SerializedName("timezone")
    @DatabaseField
    private String timezone;

    @Nullable
    public String getTicketEndDate() {
        return ticketEndDate;
    }

    public void setTicketEndDate(String ticketEndDate) {
        this.ticketEndDate = ticketEndDate;
    }

    @Nullable
    public String getTicketStartDate() {
        return ticketStartDate;
    }

    public void setTicketStartDate(String ticketStartDate) {
        this.ticketStartDate = ticketStartDate;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * ORMLite needs a no-argument constructor to build the objects it returns from queries.
     */
    public TicketInfo() {
    }


    public TorrolixTicket getTorrolixTickets() {
        return torrolixTickets;
    }

    public void setTorrolixTickets(TorrolixTicket torrolixTickets) {
        this.torrolixTickets = torrolixTickets;
    }

    public int getId_databalse() {
        return id_databalse;
    }

    public void setId_databalse(int id_databalse) {
        this.id_databalse = id_databalse;
    }

    @Nullable
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @Nullable
    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Reads the values in the same order writeToParcel wrote them. Any change to one side must be
     * mirrored on the other, or each later field receives the wrong value.
     */
    protected TicketInfo(Parcel in) {
        torrolixTickets = in.readParcelable(TorrolixTicket.class.getClassLoader());
        id_databalse = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        ticketEndDate = in.readString();
        ticketStartDate = in.readString();
        fleetId = in.readString();
        timezone = in.readString();
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The owning ticket is written first through its own writeToParcel. A null value is
        // written as a null marker, which the constructor reads back as null.
        dest.writeParcelable(torrolixTickets, flags);
        dest.writeInt(id_databalse);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(ticketEndDate);
        dest.writeString(ticketStartDate);
        dest.writeString(fleetId);
        dest.writeString(timezone);
    }

    /**
     * Android finds this field by name through reflection when unparcelling, so it must stay
     * public, static, final and named CREATOR. The suppression exists because no code here refers
     * to it directly.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<TicketInfo> CREATOR = new Parcelable.Creator<TicketInfo>() {
        @Override
        public TicketInfo createFromParcel(Parcel in) {
            return new TicketInfo(in);
        }

        @Override
        public TicketInfo[] newArray(int size) {
            return new TicketInfo[size];
        }
    };
}
