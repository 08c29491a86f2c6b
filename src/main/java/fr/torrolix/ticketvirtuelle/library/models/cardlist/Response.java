/*
 * Card-list reply: the error inherited from CommonResponse plus the CARDS array that Gson parses
 * into CARD objects.
 */
package fr.torrolix.ticketvirtuelle.library.models.cardlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fr.torrolix.ticketvirtuelle.library.models.CommonResponse;

import java.util.ArrayList;

public class Response extends CommonResponse{

    @Expose
    @SerializedName("CARDS")
    private ArrayList<CARD> cARDS = null;

    /**
     * @return The cARDS
     */
    public ArrayList<CARD> getCARDS() {
        return cARDS;
    }

    /**
     * @param cARDS The CARDS
     */
    public void setCARDS(ArrayList<CARD> cARDS) {
        this.cARDS = cARDS;
    }
    /**
     * Labelled CommonResponse and leaves out the error; each card prints through CARD.toString.
     */
    @Override
    public String toString() {
        return "CommonResponse{" +
                "cARDS=" + cARDS +
                '}';
    }
}
