/*
 * Holds the operating system name, Android release, manufacturer and model, each read from Build
 * when a Device is built. toJSON writes every field under its SerializedName key, starting with
 * "os":"android".
 */
package fr.torrolix.ticketvirtuelle.library.models;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Description of this device, posted as the "device" form field.
 */
public class Device {
    @Expose
    @SerializedName("os")
    private String os = "android";
    @Expose
    @SerializedName("osVersion")
    private String osVersion = Build.VERSION.RELEASE;
    @Expose
    @SerializedName("manufacturer")
    private String manufacturer = Build.MANUFACTURER;
    @Expose
    @SerializedName("model")
    private String model = Build.MODEL;

    public String toJSON() {
        return new Gson().toJson(this);
    }
}
