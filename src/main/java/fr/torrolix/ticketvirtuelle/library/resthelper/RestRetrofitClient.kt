package fr.torrolix.ticketvirtuelle.library.resthelper

import android.content.Context

import fr.torrolix.ticketvirtuelle.library.interceptors.KeyGeneratorInterceptor
import fr.torrolix.ticketvirtuelle.library.interceptors.TokenHealthometerInterceptor

import io.reactivex.schedulers.Schedulers

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the web-service client: requests are signed by KeyGeneratorInterceptor and replies
 * checked by TokenHealthometerInterceptor, bodies go through Gson, and Observable calls run on the
 * io scheduler. One service is kept per base URL (as rebased).
 */
object RestRetrofitClient {

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(KeyGeneratorInterceptor())
            .addInterceptor(TokenHealthometerInterceptor())
            .build()
    }

    private val services = HashMap<String, RestApiService>()

    @Synchronized
    fun getApiService(context: Context, baseUrl: String): RestApiService {
        val url = rebase(baseUrl)
        return services.getOrPut(url) {
            Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(RestApiService::class.java)
        }
    }

    /**
     * With the system property "standin.url" set (e.g. "http://127.0.0.1:8089"), the scheme, host
     * and port of url are replaced by the property's, and the path is kept. Unset, url is
     * returned as given.
     */
    @JvmStatic
    fun rebase(url: String): String {
        val standIn = System.getProperty("standin.url")
        if (standIn.isNullOrEmpty()) return url
        val target = HttpUrl.get(standIn)
        return HttpUrl.get(url).newBuilder()
            .scheme(target.scheme())
            .host(target.host())
            .port(target.port())
            .build()
            .toString()
    }
}
