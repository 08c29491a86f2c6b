/*
 * Wraps the library's server endpoints in static methods that each build a Retrofit call through
 * RestRetrofitClient, enqueue it, and return the Call so the caller can cancel it. Response
 * handlers unwrap the body's inner response object and treat an error object or missing data as
 * failure. They then report to the caller's listener or callback, and most failure handlers return
 * quietly for calls the caller cancelled. Several endpoints first copy their data into local
 * database tables through the DAO classes, usually by clearing a table and saving every returned
 * row, so the local copy follows the latest reply. Login and profile replies go through
 * storeUserProfileData, and wallet replies through the saveWallet overloads, which split tickets
 * by state and by network. Many requests take the network ID, and some the base URL, from
 * ConfigurationHelper.
 */
package fr.torrolix.ticketvirtuelle.library.resthelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import fr.torrolix.ticketvirtuelle.library.TicketVirtuelLibraryApplication;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.DocumentTypesClb;
import fr.torrolix.ticketvirtuelle.library.callback.GeneralCallbackWebService;
import fr.torrolix.ticketvirtuelle.library.callback.ProfilCreateCallback;
import fr.torrolix.ticketvirtuelle.library.callback.ProfilStatusCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UploadPictureCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.database.DatabaseHelper;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.TorrolixTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.BankCardsInfosDao;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.DocumentsTypeDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.MyTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductMyTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductTypeDaoImpl1_6;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProfilStatusDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl;
import fr.torrolix.ticketvirtuelle.library.helpers.ConfigurationHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.Constatns;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketHelper;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;
import fr.torrolix.ticketvirtuelle.library.helpers.TimeUtils;
import fr.torrolix.ticketvirtuelle.library.models.Device;
import fr.torrolix.ticketvirtuelle.library.models.DocumentType;
import fr.torrolix.ticketvirtuelle.library.models.GeneralError;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.ResponseGeneric;
import fr.torrolix.ticketvirtuelle.library.models.bodyparams.ValidateTicketPrams;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.CARD;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.CardResponse;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;
import fr.torrolix.ticketvirtuelle.library.models.contact.ContactResponse;
import fr.torrolix.ticketvirtuelle.library.models.createprofil.CreateProfilResponse;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.HistoryReponse;
import fr.torrolix.ticketvirtuelle.library.models.logoutresponse.LogOutResponse;
import fr.torrolix.ticketvirtuelle.library.models.networkresponse.NetworkResponse;
import fr.torrolix.ticketvirtuelle.library.models.placeorder1_6.PlaceOrderResponse;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductResponse;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;
import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.ProfileStatusResponse;
import fr.torrolix.ticketvirtuelle.library.models.profilstatusresponse.Status;
import fr.torrolix.ticketvirtuelle.library.models.sendlocation.SendLocationResponse;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopResponse;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ShopType;
import fr.torrolix.ticketvirtuelle.library.models.stations.StationsResponse;
import fr.torrolix.ticketvirtuelle.library.models.terms.TVTermsResponse;
import fr.torrolix.ticketvirtuelle.library.models.uploaddocument.ProfileDocumentsResponse;
import fr.torrolix.ticketvirtuelle.library.models.uploaddocument.UploadDocumentResponse;
import fr.torrolix.ticketvirtuelle.library.models.uploadpicture.ResponseUploadPicture;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.LoginResponse;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddressUpdate;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserResponse;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.ValidTicketResponse;
import fr.torrolix.ticketvirtuelle.library.models.wallet.WalletResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every member is static, so the class keeps no state between requests; what persists lives in the
 * database tables and preferences that the response handlers write.
 */
public class RestWSCalls {

    /**
     * Combines the "LIB." prefix with the simple class name, giving "LIB.RestWSCalls", which is
     * passed to TicketLogger by every handler here.
     */
    private static String TAG = "LIB."+ RestWSCalls.class.getSimpleName();

    /**
     * Fetches product types changed since lastSync and rewrites the local product-type table on a
     * new thread. The same parsed list goes to the listener without waiting for that save. The
     * base URL and the first network argument come from ConfigurationHelper, and networkID travels
     * as a second value beside them.
     */
    @Deprecated
    public static Call<ProductResponse> getListOfProductionForNEtworkNew(String networkID, int lastSync, final CompletListener completListener) {

        // prepare call in Retrofit 2.0
        Call<ProductResponse> productResponseCall = RestRetrofitClient.INSTANCE.getApiService(TicketVirtuelLibraryApplication.getContext(), ConfigurationHelper.getVirtuelTicketURL()).getListOfProductForNetworkNew(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), networkID, lastSync);
        // Captured before enqueue, so the logged duration covers the network round trip and
        // parsing, not only the time spent inside the callback.
        final long startTime = System.currentTimeMillis();
        productResponseCall.enqueue(new Callback<ProductResponse>() {
            @Override
            public void onResponse(Call<ProductResponse> call, Response<ProductResponse> response) {
                long endTime = System.currentTimeMillis();
                Log.d("ProductFragment", "getting the response from web service ("+(endTime - startTime)+") began : " + startTime + " ended : " + endTime);
                // Retrofit leaves body() null for non-2xx replies, so an HTTP error, like a body
                // without its inner response, ends here without calling the listener at all.
                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    final ProductResponse productResponse = response.body();
                    // An error object takes priority: the listener gets its message and nothing is
                    // written to the product table.
                    if (productResponse.getResponse().getError() == null) {
                        // A null or empty list skips the save, so the previously stored product
                        // types stay; the listener below still receives that null or empty list.
                        if (productResponse.getResponse().getProductType() != null && !productResponse.getResponse().getProductType().isEmpty()) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The rewrite runs on its own thread so the database work
                                    // stays off this callback; the listener call below can
                                    // therefore run before the table holds the new rows.
                                    try {
                                        long startTimeOfSave = System.currentTimeMillis();
                                        ProductTypeDaoImpl1_6 productTypeDaoImpl = new ProductTypeDaoImpl1_6(TicketVirtuelLibraryApplication.getContext());
                                        // Clearing first makes the table end up with exactly this
                                        // reply's product types; a SQLException part way through
                                        // leaves it partly filled and is only logged.
                                        productTypeDaoImpl.deleteAll();
                                        for (ProductType productType : productResponse.getResponse().getProductType()) {
                                            productTypeDaoImpl.save(productType);
                                        }
                                        long endTimeOfSave = System.currentTimeMillis();
                                        Log.d("ProductFragment", "Saving tickets on the databases (on seperate thread) ("+(endTimeOfSave - startTimeOfSave)+") began : " + startTimeOfSave + " ended : " + endTimeOfSave);

                                    } catch (SQLException e) {
                                        TicketLogger.e(TAG,e);
                                    }
                                }
                            };
                            // A new plain Thread per reply; nothing waits for it or reports when
                            // it finishes.
                            new Thread(runnable).start();
                        }

                        // The listener gets the list parsed from the reply, not rows read back
                        // from the database.
                        if (completListener != null) {
                            completListener.onComplete(productResponse.getResponse().getProductType());
                        }

                    } else {
                        if (completListener != null)
                            completListener.onError(response.body().getResponse().getError().getMessage());
                    }
                }


            }

            @Override
            public void onFailure(Call<ProductResponse> call, final Throwable t) {
                // Calling cancel() on a Retrofit call triggers onFailure; returning here keeps a
                // caller that cancelled from receiving an error it did not ask for.
                if (call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (completListener != null)
                    completListener.onError(t.getMessage());
            }
        });
        // Returned so the caller can cancel the request; cancelling it while the save thread runs
        // does not stop that thread.
        return productResponseCall;
    }

    /**
     * Fetches the terms of use in cgvLang from the given base URL. On success the whole Retrofit
     * Response goes to the callback, so the caller unwraps the body itself; the callback must be
     * non-null because it is used without a check.
     */
    public static Call<TVTermsResponse> getCgv(final Context context, final String urlWS, String cgvLang, final GeneralCallbackWebService callback) {

        // prepare call in Retrofit 2.0
        Call<TVTermsResponse> tvTermsResponseCall = RestRetrofitClient.INSTANCE.getApiService(context, urlWS).getTermsOfUse(cgvLang);
        tvTermsResponseCall.enqueue(new Callback<TVTermsResponse>() {
            @Override
            public void onResponse(Call<TVTermsResponse> call, Response<TVTermsResponse> response) {
                // Success only needs the inner response object; its content is not examined here.
                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    callback.successRequest(response);
                } else {
                    // The empty message covers a missing body, which includes every non-2xx HTTP
                    // reply, as well as a body without its inner response.
                    callback.errorRequest("");
                }
            }

            @Override
            public void onFailure(Call<TVTermsResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                // Throwable.getMessage() can be null, so the callback may receive null as the
                // error text.
                callback.errorRequest(t.getMessage());
            }
        });
        return tvTermsResponseCall;

    }

    /**
     * Overload without a language; the full version sends "fr" in that case.
     */
    public static Call<ContactResponse> getContact(String urlWS, CompletListener completListener) {
        return getContact(urlWS, null, completListener);
    }

    /**
     * Delivers the contact object only when the body, its inner response and the contact are all
     * present; any gap gives the listener an empty error message. A null lang is sent as "fr".
     */
    public static Call<ContactResponse> getContact(String urlWS, String lang, final CompletListener completListener) {
        // prepare call in Retrofit 2.0
        Call<ContactResponse> contactResponseCall = RestRetrofitClient.INSTANCE.getApiService(TicketVirtuelLibraryApplication.getContext(), urlWS).getContact(lang==null?"fr":lang);
        contactResponseCall.enqueue(new Callback<ContactResponse>() {
            @Override
            public void onResponse(Call<ContactResponse> call, Response<ContactResponse> response) {
                if (response != null && response.body() != null && response.body().getResponse() != null && response.body().getResponse().getContact() != null) {
                    if (completListener != null)
                        completListener.onComplete(response.body().getResponse().getContact());
                } else {
                    if (completListener != null)
                        completListener.onError("");
                }
            }

            @Override
            public void onFailure(Call<ContactResponse> call, Throwable t) {
                if (call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (completListener != null)
                    completListener.onError(t.getMessage());
            }
        });

        return contactResponseCall;
    }

    /**
     * Places an order by turning the cart, per-item extra fields, bank details and address into
     * string parameters, then reports the access token, payment token, payment URL and paid flag
     * from the reply's user. useWallet is sent as "1", "0", or null when unset. Optional arguments
     * left null stay null, except the wallet text, which becomes "" for an empty cart.
     */
    public static Call<PlaceOrderResponse> placeOrder(Context context, String urlWS, String userToken, String userId, List<PanierItem> panierItems,
                                                      HashMap<String, HashMap<String, String>> itemsPositionInfo,
                                                      Integer cgv,
                                                      UserAddress userAddress,
                                                      Integer cardId,
                                                      String bic,
                                                      String iban,
                                                      Boolean useWallet,
                                                      String currency,
                                                      String redirectionUrl,
                                                      final CompletListener completListener) {

        // Produces a JSON object text, or null when both bic and iban are null or empty.
        String bankInfos = getBankInfosForPlaceOrder(bic,iban);
        // Produces "[...]" for a non-empty cart and "" otherwise; the result is not null.
        String wallet = getWalletForPlaceOrder(panierItems);
        // Produces a JSON array text of per-item field values, or null for a null or empty map.
        String fields = getFieldsForPlaceOrder(itemsPositionInfo);
        // The address is sent as its toString() text, so its wire format is whatever
        // UserAddress.toString() produces.
        String addressStr = userAddress==null? null:userAddress.toString();

        // prepare call in Retrofit 2.0
        Call<PlaceOrderResponse> placeOrderResponseCall =
                RestRetrofitClient.INSTANCE.getApiService(context, urlWS).
                        placeOrder(userToken, userId,
                                wallet,
                                fields,
                                cgv,
                                addressStr,
                                cardId,
                                bankInfos,
                                useWallet==null? null:useWallet?"1":"0",
                                currency,
                                redirectionUrl);
        // The listener receives either onComplete or onError once per reply; a null listener just
        // drops the result.
        placeOrderResponseCall.enqueue(new Callback<PlaceOrderResponse>() {
            @Override
            public void onResponse(Call<PlaceOrderResponse> call, Response<PlaceOrderResponse> response) {

                // Success requires the inner user object; the four values are read from it and any
                // of them may be null if the server leaves them out.
                if (response != null && response.body() != null
                        && response.body().getResponse() != null
                        && response.body().getResponse().getUser() != null) {
                    if (completListener != null)
                        completListener.onComplete(
                                response.body().getResponse().getUser().getAccess_token(),
                                response.body().getResponse().getUser().getPayment_token(),
                                response.body().getResponse().getUser().getPayment_url(),
                                response.body().getResponse().getUser().getPaid()
                        );
                } else if (completListener!=null) {
                    // Uses the server's error message when one exists; otherwise the message is
                    // empty, which also covers HTTP errors where Retrofit leaves body() null.
                    if(response != null && response.body() != null && response.body().getResponse() != null && response.body().getResponse().getError() != null){
                        completListener.onError(response.body().getResponse().getError().getMessage());
                    } else {
                        completListener.onError("");
                    }
                }
            }

            @Override
            public void onFailure(Call<PlaceOrderResponse> call, Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (completListener != null)
                    completListener.onError(t.getMessage());
            }
        });
        return placeOrderResponseCall;
    }

    /**
     * Downloads the user's bank cards for the configured network, replaces the local card table
     * with their extra data and reports that list. A database failure is reported as an empty
     * error and the cards are then not delivered.
     */
    public static Call<CardResponse> getCards(final Context context, String urlWS, String userToken, final CompletListener completListener) {

        // prepare call in Retrofit 2.0
        Call<CardResponse> cardResponseCall = RestRetrofitClient.INSTANCE.getApiService(context, urlWS).getListOfCards(userToken, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
        cardResponseCall.enqueue(new Callback<CardResponse>() {
            @Override
            public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {

                // A missing card list falls to the error branch below, so the stored cards stay
                // untouched in that case.
                if (response != null && response.body() != null && response.body().getResponse() != null && response.body().getResponse().getCARDS() != null) {
                    ArrayList<EXTRA> extras = null;
                    try {
                        // The table rewrite runs synchronously inside this callback, so it has
                        // finished before the listener is called.
                        extras = saveBankCardsInfos(context, response.body().getResponse().getCARDS());
                    } catch (SQLException e) {
                        if (completListener != null)
                            completListener.onError("");
                        TicketLogger.e(TAG, e);
                        // Returning stops the success path, so for one reply the listener sees
                        // exactly one of onError or onComplete.
                        return;
                    }
                    // The list may be empty when the server sent an empty card array; the stored
                    // table is empty as well then.
                    if (completListener != null)
                        completListener.onComplete(extras);


                } else if (completListener!=null) {
                    if(response != null && response.body() != null && response.body().getResponse() != null && response.body().getResponse().getError() != null){
                        completListener.onError(response.body().getResponse().getError().getMessage());
                    } else {
                        completListener.onError("");
                    }
                }
            }

            @Override
            public void onFailure(Call<CardResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (completListener != null)
                    completListener.onError(t.getMessage());
            }
        });
        return cardResponseCall;
    }

    /**
     * Rebuilds the card table from the server list: clears it, then saves one EXTRA per card and
     * returns them in the same order. A null list leaves the table empty and returns an empty
     * list.
     */
    private static ArrayList<EXTRA> saveBankCardsInfos(Context context, ArrayList<CARD> cards) throws SQLException {

        BankCardsInfosDao db = new BankCardsInfosDao(context);
        // Clearing happens even for a null list, so cards no longer on the server disappear from
        // the local table.
        db.deleteAll();

        ArrayList<EXTRA> listOfCard = new ArrayList<>();
        if(cards != null) {
            for (CARD card : cards) {
                EXTRA bankCardInfo = card.getEXTRA();
                if(bankCardInfo != null){
                    // The parent card's ID and ids are copied into the EXTRA so the saved row can
                    // be tied back to its card.
                    bankCardInfo.setCardId(card.getID());
                    bankCardInfo.setIds(card.getIds());
                }
                // A card without EXTRA data still reaches save and the returned list as a null
                // entry.
                db.save(bankCardInfo);
                listOfCard.add(bankCardInfo);
            }
        }
        return listOfCard;
    }

    /**
     * Joins each cart item's getWalletFromPanierToWs() text with commas inside square brackets;
     * two items giving a and b produce "[a,b]". Item text is inserted as it is, so it must already
     * be in the server's expected format.
     */
    private static String getWalletForPlaceOrder(List<PanierItem> panierItems) {
        String wallet = null;
        if(panierItems != null && !panierItems.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for(PanierItem panierItem : panierItems){
                // Checking the builder length instead of the loop position puts commas only
                // between non-empty texts; items giving "" and b produce "[b]".
                if(stringBuilder.length()>0){
                    stringBuilder.append(",");
                }
                stringBuilder.append(panierItem.getWalletFromPanierToWs());
            }
            wallet = stringBuilder.toString();
            TicketLogger.d(TAG, "placeOrder/Wallet : "+wallet);
            // The brackets are added after logging, so the log shows the bare comma-separated
            // list.
            wallet = "[" + wallet + "]";
        } else {
            TicketLogger.d(TAG, "placeOrder/Wallet : <empty>");
            // An empty string rather than null, so the request carries an empty wallet value for
            // an empty or null cart.
            wallet="";
        }
        return wallet;
    }

    /**
     * Builds a small JSON object from whichever bank fields are set: bic "B" with iban "I" gives
     * {"bic":"B","iban":"I"}, only iban gives {"iban":"I"}, and neither gives null. Values are
     * concatenated without escaping, so they must not contain quotes or backslashes.
     */
    private static String getBankInfosForPlaceOrder(String bic, String iban) {
        String bankInfos = null;
        if((bic != null && !bic.isEmpty()) || (iban != null && !iban.isEmpty())){
            // The middle term adds the comma only when both fields are non-empty, so a single
            // field never leaves a stray separator.
            bankInfos = "{"+((bic != null && !bic.isEmpty())?"\"bic\":\""+bic+"\"":"") + ((bic != null && !bic.isEmpty()) && (iban != null && !iban.isEmpty()) ? "," : "") + ((iban != null && !iban.isEmpty())?"\"iban\":\""+iban+"\"":"") + "}";
            TicketLogger.d(TAG, "placeOrder/BankInfos : "+bankInfos);
        }
        return bankInfos;
    }

    /**
     * Turns {itemId: {fieldKey: value}} into JSON array text; {"12": {"name": "Ann"}} becomes
     * [{"itemId":"12","values":{"name":"Ann"}}]. Items and fields follow HashMap iteration order,
     * not insertion order, and keys and values are concatenated without escaping.
     */
    private static String getFieldsForPlaceOrder(HashMap<String, HashMap<String, String>> fieldsMap) {
        String fields = null;
        if( fieldsMap != null && !fieldsMap.isEmpty() ) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            for(String itemPositionID : fieldsMap.keySet()) {
                // A length above 1 means an entry already follows the opening bracket, so the
                // comma goes only before the second and later entries.
                if(stringBuilder.length() > 1){
                    stringBuilder.append(",");
                }
                HashMap<String, String> valuesMap = fieldsMap.get(itemPositionID);
                // An item whose value map is null or empty writes no object.
                if (valuesMap != null && !valuesMap.isEmpty()) {
                    stringBuilder.append("{");
                    stringBuilder.append( "\"itemId\":\"" + itemPositionID + "\"," );
                    stringBuilder.append( "\"values\":{" );
                    StringBuilder stringBuilderFields = new StringBuilder();
                    for (String fieldKey : valuesMap.keySet()) {
                        // Same separator rule for the inner map: commas only between field pairs.
                        if(stringBuilderFields.length() > 0) {
                            stringBuilderFields.append(",");
                        }
                        stringBuilderFields.append("\"" + fieldKey + "\":\"" + valuesMap.get(fieldKey) + "\"");
                    }
                    stringBuilder.append(stringBuilderFields);

                    // One brace closes the "values" object, the other closes the item object.
                    stringBuilder.append("}}");
                }
            }
            // A non-null, non-empty outer map always yields text starting with "[" and ending with
            // "]".
            stringBuilder.append("]");


            fields = stringBuilder.toString();
            TicketLogger.d(TAG, "placeOrder/Fields : "+fields);
        }
        return fields;
    }

    /**
     * Short form that requests every wallet state (inUse null) and stores for the configured
     * network. user must be non-null, because the full form reads its user ID after saving.
     */
    public static Call<WalletResponse> getWallet(final Context context, String urlWS, User user, String token, String status, final CompletListener completListener) {
        return getWallet(context, urlWS, user, token, null, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), completListener);
    }
    /**
     * Fetches the wallet, optionally filtered by inUse: true sends "in_use", false "to_use", null
     * sends no status. It rewrites the local wallet tables from the reply, then reads the stored
     * products and in-use tickets back and passes both lists to the listener. Storage and the
     * ticket read use the configured network ID; the product read uses networkId.
     */
    public static Call<WalletResponse> getWallet(final Context context, String urlWS, final User user, String token, Boolean inUse, final String networkId, final CompletListener completListener) {

        // prepare call in Retrofit 2.0
        String statusStr = inUse==null?null:inUse?"in_use":"to_use";
        // The token goes to the endpoint as an argument, while urlWS selects the base URL.
        Call<WalletResponse> walletResponseCall = RestRetrofitClient.INSTANCE.getApiService(context, urlWS).getWallet(token,statusStr);
        walletResponseCall.enqueue(new Callback<WalletResponse>() {
            @Override
            public void onResponse(@NotNull Call<WalletResponse> call, @NotNull Response<WalletResponse> response) {

                // Only the body is checked here; an HTTP error leaves body() null and lands in the
                // else branch, giving "empty_response".
                if (response.body() != null && response.body().getResponse() != null) {

                    // Fully qualified because retrofit2.Response is imported under the same simple
                    // name.
                    fr.torrolix.ticketvirtuelle.library.models.wallet.Response walletAPIRespose = response.body().getResponse();
                    Map<String, Map<String, List<ShopType>>> map1 = walletAPIRespose.getWallets();
                    // An error object takes priority, even if wallets were sent alongside it.
                    if(walletAPIRespose.getError() != null){
                        if(completListener != null)
                            completListener.onError(walletAPIRespose.getError().getMessage());
                    } else if(map1 != null){
                        // The outer map is keyed by state ("in_use", "to_use", "deleted"); each
                        // inner map holds ticket lists keyed by network ID.
                        Map<String, List<ShopType>> in_use_tickets = map1.get("in_use");
                        Map<String, List<ShopType>> to_use_tickets = map1.get("to_use");
                        Map<String, List<ShopType>> deleted_tickets = map1.get("deleted");
                        try {
                            // The save runs synchronously, so the read-back below sees the rows it
                            // wrote.
                            saveWallet(user, context, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), in_use_tickets, to_use_tickets, deleted_tickets);
                            if(completListener != null){

                                ProductMyTicketsDaoImpl productDao = new ProductMyTicketsDaoImpl(context);

                                // The listener gets rows read from the database, not the parsed
                                // reply, so it sees exactly what the saves left in the tables.
                                completListener.onComplete(productDao.getAll(networkId),
                                        new TorrolixTicketsDaoImpl(context).getAll(user.getUserId(), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID())));
                            }
                        } catch (SQLException e) {
                            TicketLogger.e(TAG, e);
                            if(completListener != null){
                                completListener.onError(e.getMessage());
                            }
                        }
                    }
                } else {
                    if(completListener != null){
                        completListener.onError("empty_response");
                    }
                }
            }
            @Override
            public void onFailure(Call<WalletResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if(completListener != null)
                    completListener.onError(t.getMessage());
            }
        });
        return walletResponseCall;
    }

    /**
     * Writes profiles to the local tables. With isUnique false, every user, address and parent row
     * is removed first, so the stored users become exactly this list. With isUnique true, only
     * rows with each profile's user ID are replaced, and the first profile's wallet is stored as well.
     * The timestamp preference is written before any of this, even if the save then fails. SQL
     * errors are printed and not reported to the caller.
     */
    private static void storeUserProfileData(List<User> listOfProfil, Context mContext, boolean isUnique, String mNetworkID) {
        // Written first and outside the try, so the timestamp moves forward even when the database
        // work fails.
        PreferenceTicketHelper.getInstance(mContext).putStringPreference(Constatns.PREF_TIMESTAMP, TimeUtils.geTcurrentTimeStap());
        // update table of UserProfile.
        try {
            // delete all adresses, users and parents.
            if(!isUnique) {
                // OrmLite's RuntimeExceptionDao wraps SQLException in a RuntimeException, so
                // failures in these deletes are not caught by the SQLException handler below and
                // reach the caller.
                RuntimeExceptionDao runtimeExceptionDao = DatabaseHelper.getInstance(mContext).getUserAdresseDao();
                runtimeExceptionDao.delete(runtimeExceptionDao.queryForAll());
                UserDaoImpl udi = new UserDaoImpl(mContext);
                udi.deleteAll();
                RuntimeExceptionDao runtimeExceptionDao1 = DatabaseHelper.getInstance(mContext).getUserAdresseDao();
                runtimeExceptionDao1.delete(runtimeExceptionDao1.queryForAll());

                // Parent rows are cleared after the users and addresses, so in full mode no
                // profile data from the previous login remains.
                runtimeExceptionDao = DatabaseHelper.getInstance(mContext).getUserParentDao();
                runtimeExceptionDao.delete(runtimeExceptionDao.queryForAll());
            }

            // add all profils of user
            for (User user : listOfProfil) {
                // A profile without an ID cannot be replaced by ID, so it is skipped with a
                // warning while the remaining profiles are still saved.
                if(user.getUserId() == null){
                    Log.w("WS WARNING","requested to save user without userId");
                    continue;
                }
                // The network ID list is flattened into one comma-separated string for storage;
                // [3, 17] becomes "3,17", and a null list stores "".
                if(user.getUserNetworksId()!=null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for(int i=0;i<user.getUserNetworksId().size();i++){
                        if(i==0) {
                            stringBuilder.append(user.getUserNetworksId().get(i));
                        } else {
                            stringBuilder.append(",");
                            stringBuilder.append(user.getUserNetworksId().get(i));
                        }
                    }
                    user.setListOfNetwork(stringBuilder.toString());
                } else {
                    user.setListOfNetwork("");
                }
                UserDaoImpl udi = new UserDaoImpl(mContext);
                // In unique mode the existing row with this user ID is removed first, so saving an
                // updated profile replaces it instead of adding a second row.
                if (isUnique) {
                    udi.deleteByUserId(user.getUserId());
                }
                udi.save(user);

                /*
                 * store user wallet in sqlite table.
                 */
                if(isUnique) {
                    Map<String, Map<String, List<ShopType>>> walletMap = user.getWallets();
                    // The == check compares references, so only the first profile object in the
                    // list has its wallet saved, and only when the reply carried one.
                    if (walletMap != null && user == listOfProfil.get(0)) {
                        saveWallet(user, mContext, mNetworkID, walletMap);
                    }
                }
            }

        } catch (SQLException e) {
            // SQL failures are only printed; callers continue as if the profiles were stored.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the local wallet: clears ProductMyTicketsDaoImpl's rows, upserts in-use tickets,
     * rewrites to-use tickets for the configured network, then deletes tickets listed as deleted
     * in any network. A null state map skips its step, so those rows stay. Deletion runs last, so
     * a ticket listed both as in use and deleted ends up removed.
     */
    private static void saveWallet(User user, Context mContext, String mNetworkID, Map<String, List<ShopType>> in_use_tickets, Map<String, List<ShopType>> to_use_tickets, Map<String, List<ShopType>> deleted_tickets) throws SQLException {
        ProductMyTicketsDaoImpl productMyTicketsDao = new ProductMyTicketsDaoImpl(mContext);
        // This clear runs even when every state map is null, so that table is emptied for any
        // reply with a wallets map.
        productMyTicketsDao.deleteAll();
        if(in_use_tickets != null)
            saveTicketsInUse(user, mContext, in_use_tickets ==null ? null:in_use_tickets.get(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID())), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
        if(to_use_tickets != null)
            saveTicketsToUse(mContext, to_use_tickets ==null ? null:to_use_tickets.get(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID())), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
        if(deleted_tickets != null)
            removeDeletedToUseTickets(mContext, deleted_tickets);
    }

    /**
     * Deletes stored in-use tickets whose IDs appear in any network's deleted list; IDs with no
     * stored ticket are ignored.
     */
    private static void removeDeletedToUseTickets(Context context, Map<String, List<ShopType>> deleted_tickets) throws SQLException {
        if(deleted_tickets == null) return;
        TorrolixTicketsDaoImpl torrolixTicketsDaoImpl = new TorrolixTicketsDaoImpl(context);
        // Every network key is processed, not only the configured one, so deletions for other
        // networks also remove local tickets.
        for(String networkId : deleted_tickets.keySet()){
            List<ShopType> shopTypes = deleted_tickets.get(networkId);
            if(shopTypes == null) continue;
            for(ShopType shop : shopTypes){
                // Each ticket has its own try, so a failing lookup or delete is logged and the
                // remaining tickets are still processed.
                try {
                    TorrolixTicket torrolixTicket = torrolixTicketsDaoImpl.getByTicketId(shop.getTicketId());
                    if(torrolixTicket != null) torrolixTicketsDaoImpl.delete(torrolixTicket);
                } catch (Exception e) {
                    TicketLogger.e(TAG, e);
                }
            }
        }
    }

    /**
     * Unpacks the three state maps from a profile's wallet and passes them to the six-argument
     * form; absent states arrive there as null and their steps are skipped.
     */
    private static void saveWallet(User user, Context mContext, String mNetworkID, Map<String, Map<String, List<ShopType>>> walletMap) throws SQLException {

        Map<String,List<ShopType>> inUseTicket = walletMap.get("in_use");
        Map<String,List<ShopType>> toUserTicket = walletMap.get("to_use");
        Map<String,List<ShopType>> deletedUseTicket = walletMap.get("deleted");

        saveWallet(user, mContext, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), inUseTicket, toUserTicket, deletedUseTicket);
    }

    /**
     * Replaces every row of MyTicketsDaoImpl's table with the given to-use tickets, stamps each
     * with the configured network ID and asks TicketHelper for its background image. A null list
     * just empties the table.
     */
    private static void saveTicketsToUse(Context mContext, List<ShopType> shopTypes, String mNetworkID) throws SQLException {
        MyTicketsDaoImpl myTicketsDao = new MyTicketsDaoImpl(mContext);
        myTicketsDao.deleteAll();
        if (shopTypes != null) {

            for (ShopType shop : shopTypes) {

                // The network ID is set on the object before saving so the stored row carries the
                // configured network rather than whatever the reply held.
                shop.setNetworkId(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
                myTicketsDao.save(shop);
                // download image of ticket form the web server and store it locally
                TicketHelper.downloadBackgroundImageIfNotExisting(mContext, shop.getBackgroundImage());

            }
        }
    }

    /**
     * Upserts in-use tickets: each is looked up by ticket ID, reused if found, filled from the
     * reply and saved. Unlike the to-use table this one is not cleared, so in-use tickets absent
     * from a reply stay stored until a deleted list names them.
     */
    private static void saveTicketsInUse(User user, Context mContext, List<ShopType> listOfProductions, String mNetworkID) throws SQLException {

        TorrolixTicketsDaoImpl airwebticketDao = new TorrolixTicketsDaoImpl(mContext);
        List<TorrolixTicket> savedTorrolixTickets = new ArrayList<>();
        if (listOfProductions != null) {
            for (ShopType shopType : listOfProductions) {

                // The check below calls getTicketId() on the result, so the DAO is expected to
                // return an empty object rather than null when no row matches.
                TorrolixTicket awt_toSave = airwebticketDao.getByTicketId(shopType.getTicketId());

                // A fresh object replaces an empty lookup result; for a found row, fields not set
                // below keep their stored values.
                if(awt_toSave.getTicketId()==null){
                    awt_toSave = new TorrolixTicket();
                }

                // The network ID is stamped on the reply object first and then copied onto the
                // stored ticket.
                shopType.setNetworkId(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));

                awt_toSave.setUserId(user.getUserId());
                awt_toSave.setNetworkId(shopType.getNetworkId());
                awt_toSave.setTicketId(shopType.getTicketId());
                awt_toSave.setSignature(shopType.getSignature());
                // getProduct() is dereferenced without a check, so each in-use entry must carry a
                // product.
                awt_toSave.setProductId(shopType.getProduct().getProductId());
                awt_toSave.setPhotoMandatory(shopType.getProduct().getPhotoMandatory());
                Integer remainingPunches = shopType.getRemainingPunches();
                // Stored as text; a missing count stays null instead of becoming the string
                // "null".
                awt_toSave.setRemainingPunches(remainingPunches==null? null:remainingPunches.toString());
                awt_toSave.setmTitleOfTicket(shopType.getProduct().getProductName());
                awt_toSave.setNetworkBackgroundPictrue(shopType.getBackgroundImage());
                awt_toSave.setUserPhoto(shopType.getUserPhoto());
                Log.d("TorrolixTicket", "getBackgroundImage : "+shopType.getBackgroundImage());
                awt_toSave.setTicketInfo(shopType.getTicketInfo());

                // Colors are flattened with commas, so ["red", "blue"] becomes "red,blue"; a
                // missing list stores "".
                if(shopType.getColors()!=null){
                    StringBuilder stringBuilder = new StringBuilder();
                    for(int i = 0 ; i<shopType.getColors().size() ;i++){

                        if(i>0) stringBuilder.append(",");
                        stringBuilder.append(shopType.getColors().get(i));
                    }
                    awt_toSave.setmColorString(stringBuilder.toString());
                }else {
                    awt_toSave.setmColorString("");
                }
                airwebticketDao.save(awt_toSave);

                //Storing The image of the torrolixTicket into The Cache (Local Storage)
                if(shopType.getBackgroundImage() != null && !shopType.getBackgroundImage().isEmpty()) TicketHelper.downloadBackgroundImageIfNotExisting(mContext, shopType.getBackgroundImage());

                savedTorrolixTickets.add(awt_toSave);

            }
        }
    }

    /**
     * Short login form that stores the returned profiles, replacing every stored user.
     */
    public static Call<LoginResponse> getLoggedUserFromWS(
            final Context mContext,
            String urlWS,
            String fireBaseToken,
            String networkId,
            final UserLoggedCallback userLoggedCallback) {
        // The networkId argument is not forwarded; the configured network ID is sent in its place.
        return getLoggedUserFromWS(mContext, urlWS, fireBaseToken, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), true, userLoggedCallback);
    }
    /**
     * Logs in with the Firebase token and a JSON description of this device, collecting the
     * profiles list or, when it is empty, the single user. With isUnique true, the profiles
     * replace all stored users before the callback runs; with false nothing is stored. The
     * callback must be non-null.
     */
    public static Call<LoginResponse> getLoggedUserFromWS(
            final Context mContext,
            String urlWS,
            String fireBaseToken,
            String networkId,
            boolean isUnique,
            final UserLoggedCallback userLoggedCallback) {

        Device device = new Device();

        // Copied into a final local so the anonymous callback can read it.
        final boolean finalIsUnique = isUnique;

        // prepare call in Retrofit 2.0

        Call<LoginResponse> loginResponseCall = RestRetrofitClient.INSTANCE.getApiService(mContext, urlWS).getLoggedUser(fireBaseToken, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), device.toJSON());
        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    List<User> users = new ArrayList<>();
                    // Profiles take priority; the single user is used only when the profiles list
                    // is null or empty.
                    if (response.body().getResponse().getProfiles() != null && !response.body().getResponse().getProfiles().isEmpty()) {
                        users.addAll(response.body().getResponse().getProfiles());
                    } else if (response.body().getResponse().getUser() != null) {
                        users.add(response.body().getResponse().getUser());
                    }
                    if (!users.isEmpty()) {
                        if(finalIsUnique) {
                            // Passing false selects storeUserProfileData's full replace mode, so
                            // after a login the stored users are exactly the returned set, and no
                            // wallet is saved in that mode.
                            RestWSCalls.storeUserProfileData(users, mContext, false, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
                        }
                        // getTime() comes from the outer body, not from the inner response.
                        userLoggedCallback.successUserLogged(users, response.body().getTime());
                    } else {
                        userLoggedCallback.errorUserLogged("");
                    }
                } else {
                    userLoggedCallback.errorUserLogged("");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                // The cause is only logged; the callback gets an empty message for every transport
                // failure.
                userLoggedCallback.errorUserLogged("");
            }
        });

        return loginResponseCall;
    }

    /**
     * Logs in, then for the first profile flagged as parent requests that profile and reports the
     * parent entry found in the reply. Nothing is stored locally. The returned list first holds
     * only the login call; the parent call is appended later from the login callback.
     */
    public static List<Call<LoginResponse>> getLoggedParentUserFromWS(
            final Context mContext,
            String urlWS,
            String fireBaseToken,
            String networkId,
            final CompletListener completListener) {
        // prepare call in Retrofit 2.0
        List<Call<LoginResponse>> callList = new ArrayList<>();
        // The same login request as getLoggedUserFromWS, but its result is never written to the
        // database here.
        Call<LoginResponse> loginResponseCall = RestRetrofitClient.INSTANCE.getApiService(mContext, urlWS).getLoggedUser(fireBaseToken, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new Device().toJSON());
        // Kept in a final local only so it can be added to the list after the call is enqueued.
        final Call<LoginResponse> finalLoginResponseCall = loginResponseCall;
        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    List<User> users = new ArrayList<>();
                    if((response.body().getResponse().getProfiles() != null && !(response.body().getResponse().getProfiles().isEmpty())))
                        users.addAll(response.body().getResponse().getProfiles());
                    else if(response.body().getResponse().getUser() != null) {
                        users.add(response.body().getResponse().getUser());
                    }
                    if(!users.isEmpty()){
                        for(final User u:users){
                            // Checking for null before unboxing keeps a missing parent flag from
                            // throwing; such profiles are skipped.
                            if(u.getParent()!=null && u.getParent()){
                                // request the parent's profile
                                Call<LoginResponse> loginResponseCall123 = RestRetrofitClient.INSTANCE.getApiService(mContext, urlWS).getLoggedProfileUser(u.getUserId(), fireBaseToken, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), new Device().toJSON());
                                // The nested call uses the same base URL and Firebase token, with
                                // the parent's user ID as the profile ID.
                                loginResponseCall123.enqueue(new Callback<LoginResponse>() {
                                    @Override
                                    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                        if (response != null && response.body() != null && response.body().getResponse() != null) {
                                            // A server error is logged with its code and message;
                                            // the listener only gets an empty message.
                                            if(response.body().getResponse().getError() != null){
                                                TicketLogger.d(TAG, response.body().getResponse().getError().getCode() + " : " + response.body().getResponse().getError().getMessage());
                                                if(completListener != null)
                                                    completListener.onError("");
                                            } else {
                                                // Among the returned profiles only the first one
                                                // flagged as parent is reported; if none is flagged,
                                                // the listener is not called.
                                                if ((response.body().getResponse().getProfiles() != null && !(response.body().getResponse().getProfiles().isEmpty()))) {
                                                    for (User profile : response.body().getResponse().getProfiles()) {
                                                        if (profile.getParent() != null && profile.getParent()){
                                                            // send the entry validated user
                                                            if (completListener != null)
                                                                completListener.onComplete(profile);
                                                            break;
                                                        }
                                                    }
                                                } else if (response.body().getResponse().getUser() != null && response.body().getResponse().getUser().getUserId() != null) {
                                                    // Falls back to the single user, but only when it
                                                    // has an ID.
                                                    if (completListener != null)
                                                        completListener.onComplete(response.body().getResponse().getUser());
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<LoginResponse> call, final Throwable t) {
                                        if(call.isCanceled()) return;
                                        TicketLogger.e(TAG, t);
                                        if (completListener != null)
                                            completListener.onError("");
                                    }
                                });
                                // Added from inside the callback, after the list was returned, so
                                // the caller sees this call only once the login reply has arrived;
                                // cancelling before then reaches only the login call.
                                callList.add(loginResponseCall123);
                                // Stops at the first parent, so at most one profile request is
                                // made per login.
                                break;
                            }
                        }
                    } else {
                        if (completListener != null)
                            completListener.onError("");
                    }
                }
            }
            @Override
            public void onFailure(Call<LoginResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (completListener != null)
                    completListener.onError("");
            }
        });
        // Added right after enqueue, so the list the caller receives always starts with the login
        // call.
        callList.add(finalLoginResponseCall);
        return callList;
    }

    /**
     * Short form that stores the fetched profile in replace-by-ID mode; the networkId argument is
     * replaced by the configured one.
     */
    public static Call<LoginResponse> getLoggedProfileUserFromWS(
            final Context context,
            String token,
            String profileId,
            String fireBaseToken,
            String networkId,
            final UserProfilLoggedCallback userProfileLoggedCallback) {
        return getLoggedProfileUserFromWS(context, token, profileId, fireBaseToken, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), true, userProfileLoggedCallback);
    }

    /**
     * Fetches one profile by profileId and, when isUnique is true, stores it in replace-by-ID
     * mode, runs migrateFrom15 for its user ID, then calls back. A server error object yields an
     * empty error message. token is passed to getApiService where other methods pass the base URL.
     */
    public static Call<LoginResponse> getLoggedProfileUserFromWS(
            final Context mContext,
            String token,
            String profileId,
            String fireBaseToken,
            String networkId,
            boolean isUnique,
            final UserProfilLoggedCallback userProfileLoggedCallback) {

        // prepare call in Retrofit 2.0
        Device device = new Device();
        Call<LoginResponse> loginResponseCall = RestRetrofitClient.INSTANCE.getApiService(mContext, token).getLoggedProfileUser(profileId, fireBaseToken, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), device.toJSON());
        final boolean finalIsUnique = isUnique;
        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {

                List<User> users = new ArrayList<>();

                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    if(response.body().getResponse().getError() != null){
                        // Code and message are logged only; the callback receives "".
                        TicketLogger.d(TAG, response.body().getResponse().getError().getCode() + " : " + response.body().getResponse().getError().getMessage());
                        if(userProfileLoggedCallback != null)
                            userProfileLoggedCallback.errorUserProfilLogged("");
                    } else {
                        // A single user counts only when it has an ID, the same condition
                        // storeUserProfileData uses before saving a profile.
                        if ((response.body().getResponse().getProfiles() != null && !(response.body().getResponse().getProfiles().isEmpty()))) {
                            users.addAll(response.body().getResponse().getProfiles());
                        } else if (response.body().getResponse().getUser() != null && response.body().getResponse().getUser().getUserId() != null) {
                            users.add(response.body().getResponse().getUser());
                        }
                        if (!users.isEmpty()) {
                            if(finalIsUnique) {
                                // Replace-by-ID mode keeps other stored profiles and also saves
                                // the first profile's wallet.
                                RestWSCalls.storeUserProfileData(users, mContext, true, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
                                // Runs after the store, with the first returned profile's user ID.
                                DatabaseHelper.getInstance(mContext).migrateFrom15(users.get(0).getUserId());
                            }

                            if (userProfileLoggedCallback != null)
                                userProfileLoggedCallback.successUserProfilLogged(users, response.body().getTime());

                        } else {
                            if (userProfileLoggedCallback != null)
                                userProfileLoggedCallback.errorUserProfilLogged("");
                        }
                    }
                } else if (userProfileLoggedCallback != null) {
                    userProfileLoggedCallback.errorUserProfilLogged("");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (userProfileLoggedCallback != null)
                    userProfileLoggedCallback.errorUserProfilLogged("");
            }
        });

        return loginResponseCall;
    }

    /**
     * Creates a profile on the server from the given contact details and passes the returned user
     * to the callback; nothing is stored locally. token goes to getApiService in the base-URL
     * position and urlWS is the first endpoint argument.
     */
    public static Call<CreateProfilResponse> createProfil(final Context mContext,
                                                          String token,
                                                          String urlWS,
                                                          String networkId,
                                                          String mUserMail,
                                                          String muserName,
                                                          String mUserLastname,
                                                          String mUserPhone,
                                                          String mUserBirthDate,
                                                          final ProfilCreateCallback callback) {

        // prepare call in Retrofit 2.0
        Call<CreateProfilResponse> createProfilResponseCall = RestRetrofitClient.INSTANCE.getApiService(mContext, token).createProfile(urlWS, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()), mUserMail, muserName, mUserLastname, mUserPhone, mUserBirthDate);

        createProfilResponseCall.enqueue(new Callback<CreateProfilResponse>() {
            @Override
            public void onResponse(Call<CreateProfilResponse> call, Response<CreateProfilResponse> response) {
                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    // The inner response is itself the created User, not a wrapper around it.
                    User createProfilResponse = response.body().getResponse();
                    List<User> listOfProfil = new ArrayList<>();
                    listOfProfil.add(createProfilResponse);
                    if (callback != null)
                        callback.profilCreateSuccess(mContext, createProfilResponse);
                } else {
                    // A null message is used both for an empty reply and for a transport failure,
                    // so the callback cannot tell them apart.
                    if (callback != null)
                        callback.profilCreateError(mContext, null);
                }
            }
            @Override
            public void onFailure(Call<CreateProfilResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callback != null)
                    callback.profilCreateError(mContext, null);
            }
        });
        return createProfilResponseCall;
    }

    /**
     * Fetches the profile statuses for the configured network, replaces the local status table,
     * then passes the list to the callback. token is passed where other methods pass the base URL,
     * and the callback must be non-null.
     */
    public static Call<ProfileStatusResponse> getProfileStatus(final Context context,
                                                               String token,
                                                               String urlWs,
                                                               final ProfilStatusCallback profilStatusCallback) {

        // prepare call in Retrofit 2.0

        Call<ProfileStatusResponse> profileStatusResponseCall = RestRetrofitClient.INSTANCE.getApiService(context, token).getProfileStatus(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
        profileStatusResponseCall.enqueue(new Callback<ProfileStatusResponse>() {
            @Override
            public void onResponse(Call<ProfileStatusResponse> call, Response<ProfileStatusResponse> response) {
                // An empty status list is treated like no reply, so the stored statuses are kept
                // rather than cleared.
                if (response != null && response.body() != null && response.body().getResponse() != null
                        && response.body().getResponse().getStatus() != null && !response.body().getResponse().getStatus().isEmpty()) {
                    // Stored before the callback runs, so the table already holds these statuses
                    // then, unless a write error occurred, which is only printed.
                    RestWSCalls.storeProfileStatusData(context, response.body().getResponse().getStatus());
                    profilStatusCallback.profilStatusSuccess(context, response.body().getResponse().getStatus());
                } else {
                    profilStatusCallback.profilStatusError(context, "Aucune réponse");
                }
            }
            @Override
            public void onFailure(Call<ProfileStatusResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                profilStatusCallback.profilStatusError(context, "Erreur de récupération des profils");
            }
        });
        return profileStatusResponseCall;
    }

    /**
     * Stamps PREF_TIMESTAMP, then clears the status table and saves each status; a null list
     * leaves the table untouched. SQL errors are printed, and the table may be left partly filled.
     */
    private static void storeProfileStatusData(Context mContext, List<Status> listProfileStatus) {
        PreferenceTicketHelper.getInstance(mContext).putStringPreference(Constatns.PREF_TIMESTAMP, TimeUtils.geTcurrentTimeStap());
        if (listProfileStatus != null) {
            try {
                ProfilStatusDaoImpl ps_impl = new ProfilStatusDaoImpl(mContext);
                ps_impl.deleteAll();

                for (Status pstatus : listProfileStatus) {
                    ProfilStatusDaoImpl psi = new ProfilStatusDaoImpl(mContext);
                    psi.save(pstatus);
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    //SIGN OUT USER
    public static Call<LogOutResponse> SignOutUserFromWS(Context context,
                                                         String token,
                                                         String urlWS,
                                                         String fireBaseToken,
                                                         final GeneralCallbackWebService callback) {

        // prepare call in Retrofit 2.0
        Call<LogOutResponse> logOutResponseCall = RestRetrofitClient.INSTANCE.getApiService(context, token).SignOutUser(urlWS, fireBaseToken);
        // Every HTTP reply, including error statuses, reaches successRequest with the raw
        // Response, so the caller must check isSuccessful() or the body itself; only transport
        // failures reach errorRequest. token is the base-URL argument and urlWS the first endpoint
        // argument.
        logOutResponseCall.enqueue(new Callback<LogOutResponse>() {
            @Override
            public void onResponse(Call<LogOutResponse> call, Response<LogOutResponse> response) {
                callback.successRequest(response);
            }

            @Override
            public void onFailure(Call<LogOutResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                callback.errorRequest("");
            }
        });

        return logOutResponseCall;
    }

    /**
     * Sends an update built from a User; a non-null userAddress takes priority over the user's own
     * address, and either is sent as its toString() text. The reply is stored in replace-by-ID
     * mode.
     */
    public static Call<LoginResponse> updateUserFromWS(
            final Context mContext,
            String token,
            String urlWS,
            User user,
            UserAddressUpdate userAddress,
            String mNetworkID,
            final UserLoggedCallback userLoggedCallback) {

        // user must be non-null because its getters are called directly.
        return updateUserFromWS(mContext,token,
                urlWS,
                user.getUserName(),
                user.getUserLastname(),
                user.getBirthdayDate(),
                user.getUserPhoneNumer(),
                user.getUserMail(),
                (userAddress!=null)? userAddress.toString() :
                        ((user.getAddress()!=null)? user.getAddress().toString():null),
                user.getUserPictureUrl(),
                String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                true,
                userLoggedCallback);
    }

    /**
     * Same as the User-based form above, but the address comes only from mUser; it delegates
     * through the twelve-argument form, which also stores the reply.
     */
    public static Call<LoginResponse> updateUserFromWS(final Context mContext, String token, String urlWS, User mUser, String mNetworkID, final UserLoggedCallback userLoggedCallback) {
        return updateUserFromWS(mContext,token,
                urlWS,
                mUser.getUserName(),
                mUser.getUserLastname(),
                mUser.getBirthdayDate(),
                mUser.getUserPhoneNumer(),
                mUser.getUserMail(),
                mUser.getAddress() == null ? null : mUser.getAddress().toString(),
                mUser.getUserPictureUrl(),
                String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                userLoggedCallback);
    }

    /**
     * Fixes isUnique to true, so a successful reply is stored.
     */
    public static Call<LoginResponse> updateUserFromWS(final Context mContext,
                                                       String token,
                                                       String urlWS,
                                                       String userName,
                                                       String userLastname,
                                                       String mbirthday,
                                                       String userPhone,
                                                       String mailEncode,
                                                       String mAdresse,
                                                       String urlimageEncode,
                                                       String mNetworkID,
                                                       final UserLoggedCallback userLoggedCallback) {
        return updateUserFromWS(mContext, token,
                urlWS,
                userName,
                userLastname,
                mbirthday,
                userPhone,
                mailEncode,
                mAdresse,
                urlimageEncode,
                String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                true,
                userLoggedCallback);
    }

    /**
     * Trims and URL-encodes the mail and picture URL, sends all fields, and on a reply whose user
     * has an ID stores it in replace-by-ID mode when isUnique is set, then reports it as a
     * one-element list. Returns null without sending anything when urlWS is null.
     */
    public static Call<LoginResponse> updateUserFromWS(final Context mContext,
                                                       String token,
                                                       String urlWS,
                                                       String userName,
                                                       String userLastname,
                                                       String mbirthday,
                                                       String userPhone,
                                                       String mailEncode,
                                                       String mAdresse,
                                                       String urlimageEncode,
                                                       String mNetworkID,
                                                       boolean isUnique,
                                                       final UserLoggedCallback userLoggedCallback) {

        // Callers must handle a null Call here, both before cancelling and when expecting a
        // callback, since none will follow.
        if (urlWS == null) {
            return null;
        }

        // Trimming before encoding removes surrounding spaces instead of turning them into "+".
        if(mailEncode!=null){
            mailEncode = mailEncode.trim();
        }

        // escape url strings

        try {
            // URLEncoder applies form encoding, so "@" becomes "%40", "/" becomes "%2F" and a
            // space becomes "+".
            if (urlimageEncode != null && !TextUtils.isEmpty(urlimageEncode))
                urlimageEncode = URLEncoder.encode(urlimageEncode, "UTF-8");

            if (mailEncode != null && !TextUtils.isEmpty(mailEncode))
                mailEncode = URLEncoder.encode(mailEncode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed by the Java platform, so this handler is not expected to
            // run; if it did, the values would be sent unencoded.
            e.printStackTrace();
        }

        // urlWS is the first endpoint argument and token is given to getApiService in the base-URL
        // position.
        Call<LoginResponse> loginResponseCall = RestRetrofitClient.INSTANCE.getApiService(mContext, token).updateUser(urlWS, userName, userLastname, mbirthday, userPhone, mailEncode, urlimageEncode, mAdresse, null);
        final boolean finisUnique = isUnique;
        Log.d("RestWSCalls","context : "+mContext.toString()+" url : "+token+" userName : "+userName+" userLastname : "+userLastname+" mbirthday : "+mbirthday+" userPhone : "+ userPhone+" mailEncode : "+mailEncode+" encodedurlimage: "+urlimageEncode+" mAdresse : "+mAdresse);
        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    User responseUser = response.body().getResponse().getUser();
                    GeneralError error = response.body().getResponse().getError();

                    // A reply without a user ID counts as failure, reported with the server's
                    // error message when one is present and "" otherwise.
                    if (responseUser != null && responseUser.getUserId() != null) {
                        List<User> listOfProfil = new ArrayList<>();
                        listOfProfil.add(responseUser);
                        // Replace-by-ID mode keeps other stored profiles and replaces only this
                        // user's row, saving the wallet too when the user carries one.
                        if(finisUnique) {
                            RestWSCalls.storeUserProfileData(listOfProfil, mContext, true, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
                        }
                        if (userLoggedCallback != null)
                            userLoggedCallback.successUserLogged(listOfProfil, response.body().getTime());
                    } else {
                        if (userLoggedCallback != null)
                            userLoggedCallback.errorUserLogged( error != null ? error.getMessage() : "");
                    }
                } else {
                    if (userLoggedCallback != null)
                        userLoggedCallback.errorUserLogged("");
                }
            }
            @Override
            public void onFailure(Call<LoginResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (userLoggedCallback != null)
                    userLoggedCallback.errorUserLogged(t.getMessage());
            }
        });

        return loginResponseCall;
    }

    /**
     * Sends urlString with the configured network ID to the favourites endpoint. The callback gets
     * the raw Response first; then the returned user, if any, becomes the only stored user.
     */
    public static Call<ResponseGeneric<UserResponse>> setFavorisUserFromWS(final Context mContext,
                                                               String token,
                                                               String urlString,
                                                               String userNetwork,
                                                               final GeneralCallbackWebService callback) {


        // prepare call in Retrofit 2.0
        Call<ResponseGeneric<UserResponse>> responseGenericCall = RestRetrofitClient.INSTANCE.getApiService(mContext, token).setFavoris(urlString,String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
        responseGenericCall.enqueue(new Callback<ResponseGeneric<UserResponse>>() {
            @Override
            public void onResponse(Call<ResponseGeneric<UserResponse>> call, Response<ResponseGeneric<UserResponse>> response) {
                // The callback runs before the local store, so it cannot count on the user table
                // being updated yet.
                if (callback != null)
                    callback.successRequest(response);

                // Nothing is stored for an HTTP error or a reply without a user, even though the
                // callback has already received the response.
                if (response.body() == null || response.body().getResponse() == null || response.body().getResponse().getUser() == null) return;
                User user = response.body().getResponse().getUser();
                // Same comma joining as storeUserProfileData; [3, 17] becomes "3,17" and a missing
                // list stores "".
                if (user.getUserNetworksId() != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < user.getUserNetworksId().size(); i++) {
                        if (i == 0) {
                            stringBuilder.append(user.getUserNetworksId().get(i));
                        } else {
                            stringBuilder.append(",");
                            stringBuilder.append(user.getUserNetworksId().get(i));
                        }
                    }
                    user.setListOfNetwork(stringBuilder.toString());
                } else {
                    user.setListOfNetwork("");
                }
                UserDaoImpl udi = null;
                try {
                    udi = new UserDaoImpl(mContext);
                    // Clearing and then saving leaves this one user as the only stored user,
                    // dropping any other profiles saved earlier.
                    udi.deleteAll();
                    udi.save(user);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseGeneric<UserResponse>> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callback != null)
                    callback.errorRequest("");
            }
        });

        return responseGenericCall;
    }

    /**
     * Fetches the network list; the raw Response goes to the callback only when the inner response
     * exists, and other replies produce no callback.
     */
    public static Call<NetworkResponse> getListOfNetwork(Context context,
                                                         String token,
                                                         final GeneralCallbackWebService callback) {

        // prepare call in Retrofit 2.0
        Call<NetworkResponse> networkResponseCall = RestRetrofitClient.INSTANCE.getApiService(context,token).getNetworks();
        networkResponseCall.enqueue(new Callback<NetworkResponse>() {
            @Override
            public void onResponse(Call<NetworkResponse> call, Response<NetworkResponse> response) {
                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    if (callback != null)
                        callback.successRequest(response);

                }
            }

            @Override
            public void onFailure(Call<NetworkResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callback != null)
                    callback.errorRequest(t.getMessage());
            }
        });

        return networkResponseCall;
    }

    /**
     * Adds shop tickets with a production code and password; the networkId argument is sent as
     * given. Every HTTP reply, errors included, goes to successRequest.
     */
    public static Call<ShopResponse> addListShopByUser(Context context,
                                                       String accessToken,
                                                       String productionCode,
                                                       String password,
                                                       String networkId,
                                                       final GeneralCallbackWebService callback) {

        // prepare call in Retrofit 2.0
        Call<ShopResponse> shopResponseCall = RestRetrofitClient.INSTANCE.getApiService(context, accessToken).addShopTickets(productionCode, password, networkId);
        shopResponseCall.enqueue(new Callback<ShopResponse>() {
            @Override
            public void onResponse(Call<ShopResponse> call, Response<ShopResponse> response) {

                if (callback != null)
                    callback.successRequest(response);
            }

            @Override
            public void onFailure(Call<ShopResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callback != null)
                    callback.errorRequest(t.getMessage());
            }
        });
        return shopResponseCall;
    }

    /**
     * Same card endpoint as getCards, with productionCode where getCards passes the user token,
     * but without local storage; the raw Response goes to the callback for every HTTP reply.
     */
    public static Call<CardResponse> getListOfCard(final Context context,
                                                   String accessToken,
                                                   String productionCode,
                                                   final GeneralCallbackWebService callback) {

        // prepare call in Retrofit 2.0
        Call<CardResponse> cardResponseCall = RestRetrofitClient.INSTANCE.getApiService(context,accessToken).getListOfCards(productionCode, String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));
        cardResponseCall.enqueue(new Callback<CardResponse>() {
            @Override
            public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {

                if (callback != null)
                    callback.successRequest(response);
            }

            @Override
            public void onFailure(Call<CardResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callback != null)
                    callback.errorRequest(t.getMessage());
            }
        });

        return cardResponseCall;
    }

    /**
     * Unregisters a card; the listener's onComplete receives the raw Response for every HTTP
     * reply, and the local card table is left as it is.
     */
    public static Call<ResponseGeneric<CARD>> unRegisterCard(final Context context,
                                                             String accessToken,
                                                             String productionCode,
                                                             String networkId,
                                                             final CompletListener completListener) {

        // prepare call in Retrofit 2.0
        Call<ResponseGeneric<CARD>> cardResponseCall = RestRetrofitClient.INSTANCE.getApiService(context,accessToken).unregisterCard(productionCode, networkId);
        cardResponseCall.enqueue(new Callback<ResponseGeneric<CARD>>() {
            @Override
            public void onResponse(Call<ResponseGeneric<CARD>> call, Response<ResponseGeneric<CARD>> response) {

                if (completListener != null)
                    completListener.onComplete(response);

            }

            @Override
            public void onFailure(Call<ResponseGeneric<CARD>> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (completListener != null)
                    completListener.onError(t.getMessage());
            }
        });

        return cardResponseCall;
    }

    /**
     * Fetches the payment history and hands the raw Response to the callback for every HTTP reply,
     * errors included.
     */
    public static Call<HistoryReponse> getHistoryPayement(final Context context,
                                                          String accessToken,
                                                          String productionCode,
                                                          final GeneralCallbackWebService callback) {

        // prepare call in Retrofit 2.0
        Call<HistoryReponse> historyReponseCall = RestRetrofitClient.INSTANCE.getApiService(context,accessToken).getHistoryPayement(productionCode);
        historyReponseCall.enqueue(new Callback<HistoryReponse>() {
            @Override
            public void onResponse(Call<HistoryReponse> call, Response<HistoryReponse> response) {

                if (callback != null)
                    callback.successRequest(response);
            }

            @Override
            public void onFailure(Call<HistoryReponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callback != null)
                    callback.errorRequest(t.getMessage());
            }
        });

        return historyReponseCall;
    }

    /**
     * @param mContext       la context(Activity ou Fragemnt) qui apelle pour libérer la request API
     * @param accessToken    URL du web service
     * @param mUserEntryId   l'identifiant de l'utilisateur connecté
     * @param mTicketId      l'identifiant du Ticket
     * @param networkId      networkID
     * @param isEntryCode    flaf
     * @param mUserSignature signature de l'utilisateur pour la validation le Ticket
     * @param mExtra         valeur supplémentaire transmise au web service
     * @param callback       fonction call back
     */
    public static Call<ValidTicketResponse> MyValidTicket(final Context mContext,
                                                          String accessToken,
                                                          String mUserEntryId,
                                                          String mTicketId,
                                                          String networkId,
                                                          String isEntryCode,
                                                          String mUserSignature,
                                                          String mExtra,
                                                          final GeneralCallbackWebService callback) {


        // prepare call in Retrofit 2.0
        Call<ValidTicketResponse> validTicketResponseCall = RestRetrofitClient.INSTANCE.getApiService(mContext,accessToken).getMyValidTicket(mUserEntryId, mTicketId, networkId, isEntryCode, mUserSignature, mExtra);
        // The six values travel as separate request parameters; MyValidTicket1 sends the same
        // values as one ValidateTicketPrams object.
        validTicketResponseCall.enqueue(new Callback<ValidTicketResponse>() {
            @Override
            public void onResponse(Call<ValidTicketResponse> call, Response<ValidTicketResponse> response) {
                // With a null callback the reply is dropped entirely.
                if (callback != null) {
                    // Only an error object inside the body counts as failure; an HTTP error leaves
                    // body() null and goes to successRequest, so callers must check the body.
                    if (response != null && response.body() != null && response.body().getResponse() != null && response.body().getResponse().getError() != null) {
                        GeneralError error = null;
                        try {
                            error = response.body().getResponse().getError();
                        } catch (Exception e){

                        }
                        TicketLogger.d(TAG,"REST/MyValidTicket : "+(error != null ? response.body().getResponse().getError().getCode() + " , " + response.body().getResponse().getError().getMessage() : ""));
                        // The server's code and message are only logged; the callback gets "".
                        callback.errorRequest("");
                    } else {
                        callback.successRequest(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ValidTicketResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callback != null)
                    callback.errorRequest(t.getMessage());
            }
        });
        return validTicketResponseCall;
    }

    /**
     * Same validation as MyValidTicket, but the parameters go as one ValidateTicketPrams object
     * and the server's error message is passed on to errorRequest.
     */
    public static Call<ValidTicketResponse> MyValidTicket1(final Context mContext,
                                                           String accessToken,
                                                           String mUserEntryId,
                                                           String mTicketId,
                                                           String networkId,
                                                           String isEntryCode,
                                                           String mUserSignature,
                                                           String mExtra,
                                                           final GeneralCallbackWebService callback) {
        Call<ValidTicketResponse> call = RestRetrofitClient.INSTANCE.getApiService(mContext,accessToken).getMyValidTicket(new ValidateTicketPrams(mUserEntryId, mTicketId, networkId, isEntryCode, mUserSignature, mExtra));
        call.enqueue(new Callback<ValidTicketResponse>() {
            @Override
            public void onResponse(Call<ValidTicketResponse> call, Response<ValidTicketResponse> response) {
                if (callback != null) {
                    if (response != null && response.body() != null && response.body().getResponse() != null && response.body().getResponse().getError() != null) {
                        GeneralError error = null;
                        try {
                            error = response.body().getResponse().getError();
                        } catch (Exception e){

                        }
                        Log.e("REST/MyValidTicket",error != null ? response.body().getResponse().getError().getCode() + " , " + response.body().getResponse().getError().getMessage() : "");
                        callback.errorRequest(response.body().getResponse().getError().getMessage());
                    } else {
                        callback.successRequest(response);
                    }
                }
            }

            @Override
            public void onFailure(Call<ValidTicketResponse> call, final Throwable t) {
                // There is no cancellation check here, so a cancelled call also reaches
                // errorRequest.
                if (callback != null)
                    callback.errorRequest(t.getMessage());
                TicketLogger.e(TAG, t);
            }
        });
        return call;
    }

    /**
     * Wraps the file as a multipart part named "media" that carries the file's own name, then
     * delegates to the part-based overload.
     */
    public static Call<ResponseUploadPicture> uploadImage(final Context context, String urlWs, File file, String userId, String accessToken, final UploadPictureCallback callb) {
        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("media", file.getName(), requestFile);

        // The part-based overload does the sending, so both forms report through the same callback
        // logic.
        return uploadImage(context, urlWs, body, userId, accessToken, callb);

    }

    /**
     * Uploads the prepared part for mUserId and reports the URL of the stored picture; accessToken
     * is an endpoint argument here and urlWS the base URL.
     */
    public static Call<ResponseUploadPicture> uploadImage(final Context mContext, String urlWS, MultipartBody.Part multipartBody, String mUserId, String accessToken, final UploadPictureCallback callb) {


        // prepare call in Retrofit 2.0
        Call<ResponseUploadPicture> responseUploadPictureCall = RestRetrofitClient.INSTANCE.getApiService(mContext,urlWS).uploadMedia(multipartBody, mUserId, accessToken);
        responseUploadPictureCall.enqueue(new Callback<ResponseUploadPicture>() {
            @Override
            public void onResponse(Call<ResponseUploadPicture> call, Response<ResponseUploadPicture> response) {

                // Success needs the body's status to equal "ok" exactly, case included.
                if (response != null && response.body() != null && response.body().getStatus().equals("ok")) {

                    // The URL comes from the inner response object.
                    String photoUrl = response.body().getResponse().getUrl();
                    if (callb != null)
                        callb.onSucessus(photoUrl);
                } else {
                    if (callb != null)
                        callb.errorSuccess("");
                }
            }
            @Override
            public void onFailure(Call<ResponseUploadPicture> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callb != null)
                    callb.errorSuccess(t.getMessage());
            }
        });
        return  responseUploadPictureCall;
    }

    /**
     * Same upload pattern with a part named "document" and a documentId; reports the stored
     * document's URL, or "empty response" for a missing body or a status other than "ok".
     */
    public static Call<UploadDocumentResponse> uploadDocument(final Context context,
                                                              String urlWs,
                                                              File file,
                                                              String accessToken,
                                                              String userId,
                                                              String documentId,
                                                              final CompletListener callb) {

        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("document", file.getName(), requestFile);

        // prepare call in Retrofit 2.0
        Call<UploadDocumentResponse> uploadDocumentResponseCall = RestRetrofitClient.INSTANCE.getApiService(context, urlWs).uploadDocument(body, accessToken, userId, documentId);
        uploadDocumentResponseCall.enqueue(new Callback<UploadDocumentResponse>() {
            @Override
            public void onResponse(Call<UploadDocumentResponse> call, Response<UploadDocumentResponse> response) {

                if (response != null && response.body() != null && response.body().getStatus().equals("ok")) {

                    String photoUrl = response.body().getResponse().getUrl();
                    if (callb != null)
                        callb.onComplete(photoUrl);
                } else {
                    if (callb != null)
                        callb.onError("empty response");
                }
            }
            @Override
            public void onFailure(Call<UploadDocumentResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (callb != null)
                    callb.onError(t.getMessage());
            }
        });

        return uploadDocumentResponseCall;
    }

    /**
     * Fetches the document types for the configured network, using the application context and the
     * configured base URL, replaces the local document-type table, then calls back with the list.
     */
    public static Call<ProfileDocumentsResponse> getProfileDocuments(final DocumentTypesClb profileDocumentsCallback) {

        // prepare call in Retrofit 2.0
        Call<ProfileDocumentsResponse> documentsResponseCall = RestRetrofitClient.INSTANCE.getApiService(TicketVirtuelLibraryApplication.getContext(), ConfigurationHelper.getVirtuelTicketURL()).getDocuments(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));

        documentsResponseCall.enqueue(new Callback<ProfileDocumentsResponse>() {
            @Override
            public void onResponse(Call<ProfileDocumentsResponse> call, Response<ProfileDocumentsResponse> response) {
                // A present but empty list counts as success and clears the stored types, unlike
                // getProfileStatus, which treats an empty list as no reply.
                if (response != null && response.body() != null && response.body().getResponse() != null
                        && response.body().getResponse().getDocuments() != null) {
                    // Stored before the callback, so the table already holds these types when it
                    // runs, unless a write error occurred.
                    RestWSCalls.storeProfileDocumentsData(response.body().getResponse().getDocuments());
                    if (profileDocumentsCallback != null)
                        profileDocumentsCallback.documentTypesSuccess(TicketVirtuelLibraryApplication.getContext(),response.body().getResponse().getDocuments());
                } else {
                    if (profileDocumentsCallback != null)
                        profileDocumentsCallback.documentTypesFailure(TicketVirtuelLibraryApplication.getContext(),"Aucune réponse");
                }
            }
            @Override
            public void onFailure(Call<ProfileDocumentsResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (profileDocumentsCallback != null)
                    profileDocumentsCallback.documentTypesFailure(TicketVirtuelLibraryApplication.getContext(),"Erreur de récupération des profils");
            }
        });
        return documentsResponseCall;
    }

    /**
     * Stamps PREF_TIMESTAMP, clears the document-type table and saves each type, using the
     * application context; SQL errors are printed and can leave the table partly filled.
     */
    private static void storeProfileDocumentsData(List<DocumentType> listDocumentType) {
        PreferenceTicketHelper.getInstance(TicketVirtuelLibraryApplication.getContext()).putStringPreference(Constatns.PREF_TIMESTAMP, TimeUtils.geTcurrentTimeStap());
        if (listDocumentType != null) {
            try {
                DocumentsTypeDaoImpl pdi = new DocumentsTypeDaoImpl(TicketVirtuelLibraryApplication.getContext());
                pdi.deleteAll();

                for (DocumentType document : listDocumentType) {
                    DocumentsTypeDaoImpl di = new DocumentsTypeDaoImpl(TicketVirtuelLibraryApplication.getContext());
                    di.save(document);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the position and the caller-supplied time with the access token; any reply whose inner
     * response is missing or not ok gives the listener an empty error.
     */
    public static Call<SendLocationResponse> sendMyCurrentGeoLocation(
            final Context context,
            String accessToken,
            String urlWS,
            double latitude,
            double longitude,
            String time,
            final CompletListener compeleteListener) {

        // prepare call in Retrofit 2.0
        Call<SendLocationResponse> sendLocationResponseCall = RestRetrofitClient.INSTANCE.getApiService(context,urlWS).sendCurrentGeoLocation(accessToken,latitude,longitude,time);
        sendLocationResponseCall.enqueue(new Callback<SendLocationResponse>() {
            @Override
            public void onResponse(Call<SendLocationResponse> call, Response<SendLocationResponse> response) {
                // onComplete receives the raw Response, not the parsed inner object.
                if (response != null && response.body() != null && response.body().getResponse()!=null && response.body().getResponse().getOk()) {
                    if (compeleteListener != null)
                        compeleteListener.onComplete(response);
                } else {
                    if (compeleteListener != null)
                        compeleteListener.onError("");
                }
            }
            @Override
            public void onFailure(Call<SendLocationResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (compeleteListener != null)
                    compeleteListener.onError(t.getMessage());
            }
        });
        return sendLocationResponseCall;
    }

    /**
     * Requests every station, with accessToken passed where other methods pass the base URL, and
     * reports the station list; a missing list gives an empty error.
     */
    public static Call<StationsResponse> getAllStations(
            final Context context,
            String accessToken,
            final CompletListener compeleteListener) {

        Call<StationsResponse> stationsResponseCall = RestRetrofitClient.INSTANCE.getApiService(context,accessToken).getAllStations();
        stationsResponseCall.enqueue(new Callback<StationsResponse>() {
            @Override
            public void onResponse(Call<StationsResponse> call, Response<StationsResponse> response) {
                // Any gap in the chain down to the station list, including an HTTP error, leads to
                // onError("").
                if (response != null && response.body() != null && response.body().getResponse()!=null && response.body().getResponse().getStations()!=null) {
                    if (compeleteListener != null)
                        compeleteListener.onComplete(response.body().getResponse().getStations());
                } else {
                    if (compeleteListener != null)
                        compeleteListener.onError("");
                }
            }
            @Override
            public void onFailure(Call<StationsResponse> call, final Throwable t) {
                if(call.isCanceled()) return;
                TicketLogger.e(TAG, t);
                if (compeleteListener != null)
                    compeleteListener.onError(t.getMessage());
            }
        });
        return stationsResponseCall;
    }

}
