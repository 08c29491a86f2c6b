/*
 * A Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an unparceled copy is a blank Response. Any field added must be written and read in
 * the same order in both.
 */
package fr.torrolix.ticketvirtuelle.library.models.myticketsresponse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * "response" of MyTicketResponse; its content is not read, so nothing goes through the Parcel.
 */
public class Response implements Parcelable {

    public Response() {
    }

    protected Response(Parcel in) {
    }

    /**
     * Android finds this field by its name CREATOR when it rebuilds a Response from a Parcel.
     */
    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            return new Response(in);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
