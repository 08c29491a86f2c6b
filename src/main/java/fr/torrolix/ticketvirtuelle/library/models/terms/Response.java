/*
 * Gson model for the code, terms and message keys of a terms reply; only terms has accessors, so
 * code and message are reachable only from subclasses or this package.
 */
package fr.torrolix.ticketvirtuelle.library.models.terms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {
    @Expose
    @SerializedName("code")
    protected String code;
    @Expose
    @SerializedName("terms")
    protected String terms;
    @Expose
    @SerializedName("message")
    protected String message;

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }
}
