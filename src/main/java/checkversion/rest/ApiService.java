/*
 * Declares the Retrofit GET for Android version info, passing the app version as appVersion.
 */
package checkversion.rest;

import checkversion.model.CheckVersion;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    @GET("feed/checkversion/get.json?os=android")
    Call<CheckVersion> getCheckVersionWS(@Query("appVersion") String app_version);

}
