/*
 * Builds a Retrofit service for the check-version web service. It uses an OkHttp client whose
 * connect and read timeouts both come from CONNECTION_TIMEOUT, Gson to read replies, and the given
 * base URL passed through RestRetrofitClient.rebase.
 */
package checkversion.rest;

import fr.torrolix.ticketvirtuelle.library.resthelper.RestRetrofitClient;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the check-version client.
 */
public class RestClientCheckVersion {

    /**
     * Connect and read timeout in seconds, read on each getApiService call.
     */
    public static int CONNECTION_TIMEOUT = 5;

    public static ApiService getApiService(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                .build();
        // Nothing is cached: every call builds a new OkHttp client, Retrofit instance and service
        // proxy.
        return new Retrofit.Builder()
                .baseUrl(RestRetrofitClient.rebase(baseUrl))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
