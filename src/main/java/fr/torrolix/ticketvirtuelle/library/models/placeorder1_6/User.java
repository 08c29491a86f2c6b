/*
 * Gson and Serializable holder for the user part of a place-order reply. It carries an access
 * token, a payment token, a payment URL and a paid value, and each JSON key matches its field
 * name.
 */
package fr.torrolix.ticketvirtuelle.library.models.placeorder1_6;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    @SerializedName("access_token")
    private String access_token;

    @SerializedName("payment_token")
    private String payment_token;

    @SerializedName("payment_url")
    private String payment_url;

    /**
     * Kept as an int; when the JSON has no "paid" key, Gson leaves it at its default of 0.
     */
    @SerializedName("paid")
    private int paid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getPayment_token() {
        return payment_token;
    }

    public void setPayment_token(String payment_token) {
        this.payment_token = payment_token;
    }

    public String getPayment_url() {
        return payment_url;
    }

    public void setPayment_url(String payment_url) {
        this.payment_url = payment_url;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }
}
