/*
 * Holds a tickets reply as Gson fills it from JSON (status, time, exectime and a nested Response)
 * and lets it travel between Android components as a Parcelable. The Parcel constructor, reached
 * through CREATOR, reads back the values that writeToParcel wrote, in the same order: status,
 * time, exectime, then response.
 */
package fr.torrolix.ticketvirtuelle.library.models.myticketsresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyTicketResponse implements Parcelable{

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("time")
    private Integer time;
    @Expose
    @SerializedName("exectime")
    private Double exectime;
    @Expose
    @SerializedName("response")
    private Response response;


    public MyTicketResponse() {

    }


    /**
     * Each read must match the write order in writeToParcel, or values land in the wrong fields.
     * readValue restores a null Integer or Double as null.
     */
    protected MyTicketResponse(Parcel in) {
        status = in.readString();
        time = (Integer) in.readValue(Integer.class.getClassLoader());
        exectime = (Double) in.readValue(Double.class.getClassLoader());
        // Response is rebuilt through readParcelable with its own class loader, matching the
        // writeParcelable call in writeToParcel.
        response = in.readParcelable(Response.class.getClassLoader());
    }

    public static final Creator<MyTicketResponse> CREATOR = new Creator<MyTicketResponse>() {
        @Override
        public MyTicketResponse createFromParcel(Parcel in) {
            return new MyTicketResponse(in);
        }

        @Override
        public MyTicketResponse[] newArray(int size) {
            return new MyTicketResponse[size];
        }
    };

    @Override
    public String toString() {
        return "MyTicketResponse{" +
                "status='" + status + '\'' +
                ", time=" + time +
                ", exectime=" + exectime +
                ", response=" + response +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Double getExectime() {
        return exectime;
    }

    public void setExectime(Double exectime) {
        this.exectime = exectime;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        // Unlike writeInt or writeDouble, writeValue tags the value with its type, so null boxed
        // fields survive the round trip.
        dest.writeValue(time);
        dest.writeValue(exectime);
        dest.writeParcelable(response, flags);
    }
}
