package fr.torrolix.grandlac.push.rest;

import fr.torrolix.ticketvirtuelle.library.resthelper.RestRetrofitClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the push back office. Its paths are absolute (/push/...), so only the host of the
 * base URL counts; no host is given in the sources, so this one is a placeholder that the stand-in
 * setting (RestRetrofitClient.rebase) replaces.
 */
public class PushRestClient {

    private static final String BASE_URL = "https://push.example/";

    /**
     * Built on each call, so a change of the stand-in setting is followed.
     */
    public static ApiPushService getPushApiService() {
        return new Retrofit.Builder()
                .baseUrl(RestRetrofitClient.rebase(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiPushService.class);
    }
}
