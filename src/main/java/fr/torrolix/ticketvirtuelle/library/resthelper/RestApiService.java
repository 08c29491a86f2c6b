/*
 * Declares the backend's HTTP endpoints for Retrofit, which builds an implementation from the
 * annotations and resolves each path against the base URL of the Retrofit instance. Many calls
 * post form fields and carry the user's userToken, while a few send a JSON body or a multipart
 * file instead. Methods returning Call run only when the caller invokes execute or enqueue. Those
 * returning Observable need an RxJava call adapter on the Retrofit instance and send the request
 * on subscription. Several paths are declared more than once with different parameters, such as
 * Account/update, Account/login, Ticket/punchTicket, Products/getProducts, Order/placeOrder,
 * Account/getCards and Account/unregisterCard.
 */
package fr.torrolix.ticketvirtuelle.library.resthelper;

import fr.torrolix.ticketvirtuelle.library.models.ResponseGeneric;
import fr.torrolix.ticketvirtuelle.library.models.bodyparams.ValidateTicketPrams;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.CARD;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.CardResponse;
import fr.torrolix.ticketvirtuelle.library.models.contact.ContactResponse;
import fr.torrolix.ticketvirtuelle.library.models.createprofil.CreateProfilResponse;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.HistoryReponse;
import fr.torrolix.ticketvirtuelle.library.models.logoutresponse.LogOutResponse;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.NetworkResponse;
import fr.torrolix.ticketvirtuelle.library.models.od.odcoupon.ODCouponReponse;
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.PlaceOrderOdBody;
import fr.torrolix.ticketvirtuelle.library.models.placeorder1_6.PlaceOrderResponse;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductResponse;
import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.ProfileStatusResponse;
import fr.torrolix.ticketvirtuelle.library.models.sendlocation.SendLocationResponse;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopResponse;
import fr.torrolix.ticketvirtuelle.library.models.stations.StationsResponse;
import fr.torrolix.ticketvirtuelle.library.models.submission.SubmissionResponse;
import fr.torrolix.ticketvirtuelle.library.models.terms.TVTermsResponse;
import fr.torrolix.ticketvirtuelle.library.models.uploaddocument.ProfileDocumentsResponse;
import fr.torrolix.ticketvirtuelle.library.models.uploaddocument.UploadDocumentResponse;
import fr.torrolix.ticketvirtuelle.library.models.uploadpicture.ResponseUploadPicture;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.LoginResponse;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserResponse;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.ValidTicketResponse;
import fr.torrolix.ticketvirtuelle.library.models.wallet.WalletResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RestApiService {
    // Post create profile and return the updated user profile and user token
    @POST("feed/Account/createProfile.json")
    @FormUrlEncoded
    Call<CreateProfilResponse> createProfile(@Field("userToken") String userToken, @Field("network_id") String networkId,
                                             @Field("userName") String firstname, @Field("userLastname") String lastname,
                                             @Field("userPhoneNumber") String phoneNumber, @Field("userBirthday") String birthday,
                                             @Field("device") String device);

    // Get list of all network that the application is working with
    @GET("feed/Networks/getNetworks.json")
    Call<NetworkResponse> getNetworks();

    // Get list of all network that the application is working with
    @GET("feed/Networks/getNetworks.json")
    Call<NetworkResponse> getNetworks(@Query("universal") String home);

    // Get status of a profile => if user need to update
    @POST("feed/Networks/getProfileStatus.json")
    @FormUrlEncoded
    Call<ProfileStatusResponse> getProfileStatus(@Field("network_id") String networkId);

    // Update user to the social parent platform
    @POST("feed/Account/update.json")
    @FormUrlEncoded
    Call<LoginResponse> updateParent(@Field("userToken") String userToken, @Field("parent") String parentPlatformId);

    /**
     * Same path as updateParent and updateUserWithParent, with all nine values going into one form
     * body; a key is left out only by passing null, since an empty string is still sent, e.g. as
     * userMail= with no value.
     */
    @POST("feed/Account/update.json")
    @FormUrlEncoded
    /*
     * Update user profile information
     * */
    Call<LoginResponse> updateUser(@Field("userToken") String userToken,
                                     @Field("userName") String userName,
                                     @Field("userLastname") String userLastname,
                                     @Field("userBirthday") String userBirthday,
                                     @Field("userPhoneNumber") String userPhoneNumber,
                                     @Field("userMail") String userMail,
                                     @Field("userPictureUrl") String userPictureUrl,
                                     @Field("address") String address,
                                     @Field("parent") String parent);

    /**
     * Sends a subset of updateUser's keys to the same path: the token with parent, userMail,
     * userPictureUrl and address, and no name, birthday or phone keys.
     */
    @POST("feed/Account/update.json")
    @FormUrlEncoded
    Call<LoginResponse> updateUserWithParent(@Field("userToken") String userToken,
                                             @Field("parent") String parent,
                                             @Field("userMail") String userMail,
                                             @Field("userPictureUrl") String userPictureUrl,
                                             @Field("address") String address);

    /**
     * JSON variant of punchTicket: the converter registered on the Retrofit instance turns the
     * ValidateTicketPrams object into the request body, and the fixed header marks that body as
     * JSON.
     */
    @Headers({"Content-Type: application/json"})
    @POST("feed/Ticket/punchTicket.json")
    Call<ValidTicketResponse> getMyValidTicket(@Body ValidateTicketPrams validateTicketPrams);

    /**
     * Form variant of the same path. Because qrcode is marked encoded, Retrofit puts encodedTicket
     * into the body without URL-encoding it, so the caller must pass an already form-encoded
     * value; under form decoding a raw + in it reads as a space and a raw & as a key separator.
     * Retrofit encodes the other five values itself.
     */
    @POST("feed/Ticket/punchTicket.json")
    @FormUrlEncoded
    Call<ValidTicketResponse> getMyValidTicket(@Field("user_id") String user_id,
                                               @Field("userToken") String userToken,
                                               @Field("ticketId") String ticketId,
                                               @Field("lat") String lat,
                                               @Field("lng") String lng,
                                               @Field(value = "qrcode", encoded = true) String encodedTicket);


    /**
     * GET with networkId in the query string; a null networkId sends the request with no query at
     * all.
     */
    @GET("feed/Terms/getTermsOfUse.json")
    Call<TVTermsResponse> getTermsOfUse(@Query("networkId") String networkId);

    /**
     * Takes no parameters, so every call requests the same URL.
     */
    @GET("feed/Station/getAllStations.json")
    Call<StationsResponse> getAllStations();

    // Get user and profiles
    @POST("feed/Account/getUser.json")
    @FormUrlEncoded
    Call<LoginResponse> getUser(@Field("userToken") String userToken);

    // Get logged user and profiles
    @POST("feed/Account/login.json")
    @FormUrlEncoded
    Call<LoginResponse> getLoggedUser(@Field("firebase_token") String firebaseToken,
                                      @Field("network_id") String networkId,
                                      @Field("device") String device);

    /**
     * Variant of getCards that adds network_id; both variants parse the reply into CardResponse.
     */
    @POST("feed/Account/getCards.json")
    @FormUrlEncoded
    Call<CardResponse> getListOfCards(@Field("userToken") String userToken, @Field("network_id") String networkId);

    /**
     * Token-only variant; calling the two-argument one with a null networkId produces the same
     * body as this one.
     */
    @POST("feed/Account/getCards.json")
    @FormUrlEncoded
    Call<CardResponse> getListOfCards(@Field("userToken") String userToken);

    /**
     * Shares PlaceOrderOdBody with placeOrderOd, so one built body can be priced here and then
     * posted to placeOrder.json. As an Observable, the request is sent on each subscription, so
     * subscribing twice sends it twice.
     */
    @POST("feed/Order/computeAmount.json")
    Observable<ODCouponReponse> computeAmount(@Body PlaceOrderOdBody checkAmountBody);

    /**
     * JSON-body route to the same path that the form-encoded placeOrder uses, parsed into the same
     * PlaceOrderResponse type.
     */
    @POST("feed/Order/placeOrder.json")
    Observable<PlaceOrderResponse> placeOrderOd(@Body PlaceOrderOdBody placeOrderBody);

    /**
     * Same login path and keys as getLoggedUser plus user_id; passing null for user_id yields
     * exactly getLoggedUser's body.
     */
    @FormUrlEncoded
    @POST("feed/Account/login.json")
    Call<LoginResponse> getLoggedProfileUser(@Field("user_id") String user_id,
                                             @Field("firebase_token") String firebaseToken,
                                             @Field("network_id") String networkId,
                                             @Field("device") String device);


    // Get list of product corresponding to a application network
    @POST("feed/Products/getProducts.json")
    @FormUrlEncoded
    Call<ProductResponse> getListOfProductForNetwork(@Field("network_id") String networkId, @Field("userToken") String userToken, @Field("type") int type);

    // Get list of product corresponding to a application network
    @POST("feed/Products/getProducts.json")
    @FormUrlEncoded
    @Deprecated
    Call<ProductResponse> getListOfProductForNetworkNew(@Field("network_id") String networkId, @Field("userToken") String userToken, @Field("type") int type);


    // Get list of product corresponding to a application network
    @POST("feed/Products/getProducts.json")
    @FormUrlEncoded
    Observable<ProductResponse> getProductOd(@Field("network_id") String networkId, @Field("userToken") String userToken, @Field("type") int type, @Field("od") int od);

    /**
     * Same path and keys as getListOfProductForNetwork but returned as an Observable, and the same
     * as getProductOd without the od key. Because type is a primitive int it is always sent, e.g.
     * 0 goes out as type=0.
     */
    @POST("feed/Products/getProducts.json")
    @FormUrlEncoded
    Observable<ProductResponse> getProducts(@Field("network_id") String networkId, @Field("userToken") String userToken, @Field("type") int type);


    // Checkout an order through the pay apis
    @POST("feed/Order/placeOrder.json")
    @FormUrlEncoded
    Call<PlaceOrderResponse> placeOrder(@Field("user_id") String user_id,
                                        @Field("userToken") String userToken,
                                        @Field("wallet") String wallet,
                                        @Field("fields") String fields,
                                        @Field("shipping") Integer shipping,
                                        @Field("shipping_address") String address,
                                        @Field("installments") Integer installments,
                                        @Field("bank_infos") String bankInfos,
                                        @Field("register_card") String register_card,
                                        @Field("cardId") String cardId,
                                        @Field("lang") String lang);

    // Get list of documents needed to upload into the server
    @POST("feed/Document/getDocuments.json")
    @FormUrlEncoded
    Call<ProfileDocumentsResponse> getDocuments(@Field("networkId") String networkId);

    // Create a submission to attach a documents to
    @POST("feed/Document/createDocumentsSubmission.json")
    @FormUrlEncoded
    Observable<SubmissionResponse> createSubmission(
            @Field("userToken") String userToken,
            @Field("document_ids") String documentType,
            @Field("item_id") String itemId);

    // Upload a specific document to be add to a submission
    @Multipart
    @POST("feed/Media/uploadDocument.json")
    Observable<UploadDocumentResponse> uploadUserDocument(@Part MultipartBody.Part file,
                                                          @Query(value = "userToken") String userToken,
                                                          @Query(value = "user_id") String userId,
                                                          @Query(value = "document_type") String documentType);

    // Upload document to the server
    @Multipart
    @Deprecated
    @POST("feed/Media/uploadDocument.json")
    Call<UploadDocumentResponse> uploadDocument(@Part MultipartBody.Part file,
                                                @Query(value = "userToken") String userToken,
                                                @Query(value = "user_id") String userId,
                                                @Query(value = "document_type") String documentType);

    @Multipart
    @POST("feed/Media/uploadMedia.json")
    Call<ResponseUploadPicture> uploadMedia(@Part MultipartBody.Part file,
                                            @Query(value = "userToken") String userToken,
                                            @Query(value = "user_id") String userId);

    // Logout user from the server
    @POST("feed/Account/logout.json")
    @FormUrlEncoded
    Call<LogOutResponse> SignOutUser(@Field("user_id") String uid,
                                     @Field("userToken") String userToken);

    /**
     * lang goes in the query string of a GET; a null lang sends no query.
     */
    @GET("feed/Info/getContact.json")
    Call<ContactResponse> getContact(@Query(value = "lang") String lang);

    /**
     * Identifies the user by a uid key, unlike the user_id or userToken keys used elsewhere, and
     * sends lat and lng as strings rather than the doubles used by sendCurrentGeoLocation.
     */
    @POST("feed/Order/checkoutOrder.json")
    @FormUrlEncoded
    Call<ShopResponse> addShopTickets(@Field("uid") String uid,
                                  @Field("lat") String lat,
                                  @Field("lng") String lng);

    // Sending current user location to the server
    @POST("feed/Intelligence/sendGeolocation.json")
    @FormUrlEncoded
    Call<SendLocationResponse> sendCurrentGeoLocation(@Field("userToken") String userToken, @Field("lat") double latitude, @Field("lng") double longitude, @Field("action") String parentParentPlaformUniqueName);

    // Get history payments
    @POST("feed/Order/history.json")
    @FormUrlEncoded
    Call<HistoryReponse> getHistoryPayement(@Field("userToken") String UserToken);


    /**
     * The value passed as networkId goes out under the key type. The reply's wallet object is read
     * as string keys mapping to string keys mapping to lists of ShopType, as held by the wallet
     * Response model.
     */
    @FormUrlEncoded
    @POST("feed/Account/getWallet.json")
    Call<WalletResponse> getWallet(@Field("userToken") String UserToken,
                                    @Field("type") String networkId);


    /**
     * All networks travel in the single userNetworks string, so the caller must join them into one
     * value before the call; the reply wraps a UserResponse in ResponseGeneric.
     */
    @FormUrlEncoded
    @POST("feed/Account/setFavorites.json")
    Call<ResponseGeneric<UserResponse>> setFavoris(@Field(value = "userToken") String UserToken,
                                                   @Field(value = "userNetworks") String networks);


    /**
     * Single-card form of the next method; both post to unregisterCard.json under the key cardId.
     */
    @FormUrlEncoded
    @POST("feed/Account/unregisterCard.json")
    Call<ResponseGeneric<CARD>> unregisterCard(@Field("userToken") String UserToken,
                                               @Field("cardId") String cardId);

    @FormUrlEncoded
    @POST("feed/Account/unregisterCard.json")
    Call<ResponseGeneric<CARD>> unregisterCards(@Field("userToken") String UserToken,
                                                @Field("cardId") String cardIds[]);

}
