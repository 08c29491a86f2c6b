/*
 * Gson model of a stop. latitude and longitude are primitive doubles, so a missing coordinate
 * reads as 0.0 and looks the same as a real zero.
 */
package fr.torrolix.ticketvirtuelle.library.models.stations;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A stop of the network with its position.
 */
public class Stations {
    /**
     * The JSON key is "stop_id", with an underscore, and the getter keeps that spelling.
     */
    @Expose
    @SerializedName("stop_id")
    private String stop_id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;

    public String getStop_id() {
        return stop_id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
