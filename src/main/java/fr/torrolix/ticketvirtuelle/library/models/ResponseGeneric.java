/*
 * Wraps a reply's "response" object of any type T; Gson needs the full generic type to build T.
 */
package fr.torrolix.ticketvirtuelle.library.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseGeneric<T> {
    @Expose
    @SerializedName("response")
    private T response;

    /**
     * Null when the reply has no "response" key.
     */
    public T getResponse() {
        return response;
    }
}
