/*
 * Callback that receives a Retrofit Response of any body type, or an error string.
 */
package fr.torrolix.ticketvirtuelle.library.callback;

import retrofit2.Response;

public interface GeneralCallbackWebService {
    void successRequest(Response<?> response);

    void errorRequest(String error);
}
