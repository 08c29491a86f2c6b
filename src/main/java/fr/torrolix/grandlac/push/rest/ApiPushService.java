/*
 * Retrofit description of the push subscription endpoints. Each method issues a GET with its
 * arguments as query parameters and parses the reply into a PushInfo. register and registerGlobal
 * use the same subscribe path; register also sends a channels parameter.
 */
package fr.torrolix.grandlac.push.rest;

import fr.torrolix.grandlac.push.model.PushInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiPushService {


    /**
     * Takes the five info values in a different argument order from the other methods, so callers
     * must follow this signature rather than theirs.
     */
    @GET("/push/subscribe/channels")
    Call<PushInfo> getRegistered(@Query("appinfo") String appInfo, @Query("localinfo") String localInfo,
                                 @Query("notifinfo") String notifInfo, @Query("securityinfo") String securityInfo,
                                 @Query("terminalinfo") String terminalInfo);



    /**
     * A leading slash makes each path absolute against the base URL's host, so any path the base
     * URL carries is dropped.
     */
    @GET("/push/subscribe/subscribe")
    Call<PushInfo> register(@Query("appinfo") String appInfo, @Query("terminalinfo") String terminalInfo,
                           @Query("securityinfo") String securityInfo, @Query("localinfo") String localInfo,
                           @Query("notifinfo") String notifInfo, @Query("channels") String channels);

    @GET("/push/subscribe/subscribe")
    Call<PushInfo> registerGlobal(@Query("appinfo") String appInfo, @Query("terminalinfo") String terminalInfo,
                                  @Query("securityinfo") String securityInfo, @Query("localinfo") String localInfo,
                                  @Query("notifinfo") String notifInfo);

    @GET("/push/subscribe/unsubscribe")
    Call<PushInfo> unRegisterGlobal(@Query("appinfo") String appInfo, @Query("terminalinfo") String terminalInfo,
                                  @Query("securityinfo") String securityInfo, @Query("localinfo") String localInfo,
                                  @Query("notifinfo") String notifInfo);

}
