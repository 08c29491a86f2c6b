/*
 * Holds the "stations" array of the stations reply; it is null, not empty, when the key is absent.
 */
package fr.torrolix.ticketvirtuelle.library.models.stations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {
    @Expose
    @SerializedName("stations")
    private List<Stations> stations;

    public List<Stations> getStations() {
        return stations;
    }
}
