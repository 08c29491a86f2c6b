/*
 * Signs selected OkHttp requests with an HMAC-SHA1 value sent as a parameter named sHMAC.
 * intercept matches the request URL against a fixed list of path fragments. Matching requests go
 * through addSHMAC. For GET it appends sHMAC to the query string; for any other method it rebuilds
 * a POST body with sHMAC added as a JSON field or as a form pair. generateKeyFromParams builds the
 * signed string by collecting values from the query or body in sorted order, joining them with "*"
 * and passing the result to sha1. Keys are collected alongside the values but are only logged, so
 * only values enter the signed string.
 */
package fr.torrolix.ticketvirtuelle.library.interceptors;

import android.text.TextUtils;

import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyGeneratorInterceptor implements Interceptor {
    private String TAG = "sHMACInterceptor";

    /**
     * Each entry is matched with contains against the full URL text, so a fragment also matches
     * longer paths or query strings that include it; editing this array changes which requests are
     * signed.
     */
    public static String[] mUrlLists = {
            "Account/login.json",
            "Account/getUser.json",
            "Account/update.json",
            "Account/logout.json",
            "Ticket/punchTicket",
            "Order/placeOrder",
            "Order/cancelOrder",
            "Order/checkoutOrder",
            "Order/computeAmount",
            "Products/getProducts.json",
            "Account/getCards.json",
            "Account/unregisterCard.json",
            "Order/history.json",
            "Document/createDocumentsSubmission.json",
            "Account/createProfile.json",
            "Document/getDocuments.json",
            "Account/getWallet.json",
            "Intelligence/sendGeolocation.json"

    };

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Requests whose URL contains no listed fragment pass through unchanged.
        if (isInUrlsList(request.url().toString())) {
            return chain.proceed(addSHMAC(request));
        }
        return chain.proceed(request);
    }

    public Request addSHMAC(Request request) {

        TicketLogger.d(TAG, String.format("Original Request= %s --- body= %s", request.url().toString(), bodyToString(request.body())));

        // Every method other than GET, including PUT or DELETE, takes the POST path, and that path
        // rebuilds the request as a POST.
        switch (request.method()) {
            case "GET":
                request = addSHMACToGetRequest(request);
                break;
            default:
                request = addSHMACToPostRequest(request);
                break;
        }

        TicketLogger.d(TAG, String.format("New Request= %s --- body= %s", request.url().toString(), bodyToString(request.body())));

        return request;
    }

    /**
     * This method appends the sHMAC to the query string of the URL.
     *
     * @param request
     * @return
     */
    private Request addSHMACToGetRequest(Request request) {
        String url = request.url().toString();
        Request.Builder newRequest = request.newBuilder();
        // query() gives the query text without the leading "?", or null when the URL has none;
        // null becomes "" before hashing.
        String params = request.url().query();
        String uriPath = request.url().encodedPath();
        String baseUrl = url.substring(0, url.indexOf(uriPath) + uriPath.length());
        String finalKey = generateKeyFromParams(params == null ? "" : params, baseUrl);
        String finalUrl = "";
        // The separator depends on whether a query exists: ".../history.json" becomes
        // ".../history.json?sHMAC=<hex>", while "...?page=2" becomes "...?page=2&sHMAC=<hex>"; the
        // hex digest needs no escaping.
        if (request.url().querySize() == 0) { //get without params add "?"
            finalUrl = String.format("%s?sHMAC=%s", url, finalKey);
        } else {
            finalUrl = String.format("%s&sHMAC=%s", url, finalKey);
        }
        // get() sets the method to GET with no body, and the new URL carries the signature.
        return newRequest.get().url(finalUrl).build();
    }

    /**
     * This method prepares to add the sHMAC to the body parameters
     * (if Json object : sHMAC added as json parameters, else as form params key=sHMAC value=<computed sHMAC>
     *
     * @param request
     * @return
     */
    private Request addSHMACToPostRequest(Request request) {
        String url = request.url().toString();
        Request.Builder newRequest = request.newBuilder();
        String params = bodyToString(request.body());
        // The hash is computed from the body before sHMAC is added, so the signature never covers
        // itself; the full URL is passed as baseUrl.
        String finalKey = generateKeyFromParams(params, url);

        //body could be a json object, in this case, just add "sHMAC" to the json params
        String finalBodyJson = null;
        // When the body parses as a JSON object, sHMAC becomes one more top-level field of that
        // object.
        if (isJsonObjectValid(params)) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(params);
                jo.put("sHMAC", finalKey);
                finalBodyJson = jo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //this is if body is not a json object, so it is just parameters eg: key1=value1&key2=value2
        if (finalBodyJson == null) {
            // Reached when the body is not a JSON object, including a JSON array or a failed put.
            // A one-pair FormBody serialises as "sHMAC=<hex>", so "a=1" becomes "a=1&sHMAC=<hex>"
            // and an empty body becomes just "sHMAC=<hex>".
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("sHMAC", finalKey);
            RequestBody smhacParam = builder.build();
            String body = params + (params.length() > 0 ? "&" : "") + bodyToString(smhacParam);
            finalBodyJson = body;
        }

        // Both JSON and form-style text are sent with this same media type, and the original
        // body's content type is not carried over.
        return newRequest.post(RequestBody.create(MediaType.parse("Application/Json"), finalBodyJson)).build();
    }


    /**
     * Stops at the first fragment found; answer is only returned when none match.
     */
    private boolean isInUrlsList(String url) {
        boolean answer = false;
        List<String> mFullNamesArray = Arrays.asList(mUrlLists);
        for (String s : mFullNamesArray) {
            if (url.contains(s)) {
                return true;
            }
        }
        return answer;
    }

    /**
     * Only Account/update.json URLs switch value extraction to generateKeyFromParamsNotJson.
     */
    private boolean iFromUpdateService(String url) {
        if (url.contains("Account/update.json")) {
            return true;
        }
        return false;
    }

    /**
     * Generates sHMAC of request
     *
     * @param params
     * @return
     */
    public String generateKeyFromParams(String params, String baseUrl) {
        // The split result is only used when params is neither a JSON object nor a JSON array, so
        // a JSON body containing "&" is never split.
        String[] paramList = params.split("&");
        ArrayList<String> prepareRequestValues = new ArrayList<>();
        ArrayList<String> prepareRequestKeys = new ArrayList<>();

        //check if whole params is json array/object
        if (isJsonObjectValid(params)) {
            // A whole-body JSON object or array is flattened recursively into values in sorted-key
            // order.
            try {
                JSONObject jsonObject = new JSONObject(params);
                generateKeyFromParamsJsonObject(prepareRequestValues, prepareRequestKeys, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (isJsonArrayValid(params)) {
            try {
                JSONArray jsonArray = new JSONArray(params);
                generateKeyFromParamsJsonArray(prepareRequestValues, prepareRequestKeys, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //params is not a json
            Arrays.sort(paramList); //dont forget to sort param
            // paramList was sorted as raw "key=value" text, so the order follows the encoded key
            // and then the value: "b=2&a=1" yields values "1" and "2". An empty query gives one
            // empty segment.
            for (int i = 0; i < paramList.length; i++) {
                // With no "=", equalIndex is -1, so the value is the whole segment and the key is
                // "": "flag" yields value "flag" and key "".
                int equalIndex = paramList[i].indexOf("=");
                String value = "";
                try {
                    value = URLDecoder.decode(paramList[i].substring(equalIndex + 1), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    value = paramList[i].substring(equalIndex + 1);
                }
                String key = "";
                try {
                    key = (equalIndex < 0) ? "" : URLDecoder.decode(paramList[i].substring(0, equalIndex), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    key = (equalIndex < 0) ? "" : paramList[i].substring(0, equalIndex);
                }

                //check if inner value is json array/object
                if (isJsonObjectValid(value)) {
                    // A value that itself parses as JSON is flattened in place of being added, and
                    // its own parameter name is not recorded.
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        generateKeyFromParamsJsonObject(prepareRequestValues, prepareRequestKeys, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (isJsonArrayValid(value)) {
                    try {
                        JSONArray jsonArray = new JSONArray(value);
                        generateKeyFromParamsJsonArray(prepareRequestValues, prepareRequestKeys, jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // For the update service, the raw segment is passed on and decoded again
                        // rather than reusing value and key.
                        if (iFromUpdateService(baseUrl)) {
                            generateKeyFromParamsNotJson(paramList[i], prepareRequestValues, prepareRequestKeys);
                        } else {
                            prepareRequestValues.add(value);
                            prepareRequestKeys.add(key);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The collected values are joined in order, e.g. ["1", "x"] gives "1*x"; the joined keys
        // are only logged.
        String finalRequestToEncode = TextUtils.join("*", prepareRequestValues);
        String finalRequestKeyEncoded = TextUtils.join("*", prepareRequestKeys);
        TicketLogger.d("REQUEST_TO_ENCODE", finalRequestToEncode);
        TicketLogger.d("REQUEST_KEYS_TO_ENCODE", finalRequestKeyEncoded);

        return sha1(finalRequestToEncode, "YOUR_HMAC_SECRET_KEY");
    }

    private void generateKeyFromParamsNotJson(String param, ArrayList<String> prepareRequestValues, ArrayList<String> prepareRequestKeys) throws UnsupportedEncodingException {
        // these parameters are decoded twice
        if (param.contains("userMail") || param.contains("userPictureUrl")) {
            // For userMail and userPictureUrl, name and value are URL-decoded twice, e.g. "%2540"
            // becomes "%40" and then "@". The contains test matches anywhere in the raw segment,
            // value included. Other segments are decoded once.
            String userInformation = URLDecoder.decode(param.substring(param.indexOf("=") + 1), "UTF-8");
            String paramName = URLDecoder.decode(param.substring(0, param.indexOf("=")), "UTF-8");
            prepareRequestValues.add(URLDecoder.decode(userInformation, "UTF-8"));
            prepareRequestKeys.add(URLDecoder.decode(paramName, "UTF-8"));
        } else {
            prepareRequestValues.add(URLDecoder.decode(param.substring(param.indexOf("=") + 1), "UTF-8"));
            prepareRequestKeys.add(URLDecoder.decode(param.substring(0, param.indexOf("=")), "UTF-8"));
        }
    }

    /**
     * Add jsonArray items and order items
     *
     * @param prepareRequestValues
     * @param prepareRequestKeys
     * @param jsonArray
     * @throws JSONException
     */
    private void generateKeyFromParamsJsonArray(List<String> prepareRequestValues, ArrayList<String> prepareRequestKeys, JSONArray jsonArray) throws JSONException {
        // Objects inside the array are flattened; every other element, including a nested array,
        // is added as its text form. No key is recorded for array elements, so the key and value
        // lists can differ in length.
        for (int i = 0; i < jsonArray.length(); i++) {
            String innertValue = jsonArray.getString(i);

            if (isJsonObjectValid(innertValue)) {
                JSONObject innertJsonObject = jsonArray.getJSONObject(i);
                generateKeyFromParamsJsonObject(prepareRequestValues, prepareRequestKeys, innertJsonObject);
            } else {
                prepareRequestValues.add(innertValue);
            }
        }
    }

    /**
     * Generate key from params
     *
     * @param prepareRequestValues
     * @param prepareRequestKeys
     * @param jsonObject
     * @throws JSONException
     */
    private void generateKeyFromParamsJsonObject(List<String> prepareRequestValues, ArrayList<String> prepareRequestKeys, JSONObject jsonObject) throws JSONException {
        // keys() gives no guaranteed order, so the names are copied out and sorted to keep the
        // signed string stable.
        ArrayList<String> keys = new ArrayList<>();
        Iterator<String> sortedKeys = jsonObject.keys();

        while (sortedKeys.hasNext()) {
            keys.add(sortedKeys.next());
        }

        String[] finalKeys = keys.toArray(new String[0]);

        // Uses String natural order, where uppercase sorts before lowercase: {"b":1,"A":2,"a":3}
        // visits A, a, b.
        Arrays.sort(finalKeys);

        for (String key : finalKeys) {
            // The keys come from this same object, so has succeeds and the else branch is only
            // logging.
            if (jsonObject.has(key)) {
                // Nested values are turned back into text and reparsed. Arrays are tested before
                // objects. A JSON null becomes the text "null".
                String innertValue = jsonObject.get(key).toString();

                if (isJsonArrayValid(innertValue)) {
                    JSONArray innertJsonArray = new JSONArray(innertValue);
                    generateKeyFromParamsJsonArray(prepareRequestValues, prepareRequestKeys, innertJsonArray);
                } else if (isJsonObjectValid(innertValue)) {
                    JSONObject innertJsonObject = new JSONObject(innertValue);
                    generateKeyFromParamsJsonObject(prepareRequestValues, prepareRequestKeys, innertJsonObject);
                } else {
                    prepareRequestValues.add(innertValue);
                    prepareRequestKeys.add(key);
                }
            } else {
                TicketLogger.d(TAG, "JSONPARSING : No value for " + key);
            }
        }
    }

    /**
     * Check if json object is valid
     *
     * @param jsonObject
     * @return
     */
    private boolean isJsonObjectValid(String jsonObject) {
        // Any exception, not only JSONException, counts as not valid, so a null string gives
        // false.
        try {
            new JSONObject(jsonObject);
        } catch (JSONException ex) {
            return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Verify if json array is valid
     *
     * @param jsonArray
     * @return
     */
    private boolean isJsonArrayValid(String jsonArray) {
        try {
            new JSONArray(jsonArray);
        } catch (JSONException ex) {
            return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * A null body and an IOException both give "", which callers treat as an empty parameter list.
     */
    private String bodyToString(final RequestBody request) {
        try {
            final Buffer buffer = new Buffer();
            if (request != null) {
                request.writeTo(buffer);
            } else {
                return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "";
        }
    }

    /**
     * @param value value to sign with HMAC-SHA1
     * @param key   secret key
     * @return hex encoded HMAC
     */
    private String sha1(String value, String key) {
        String hash = "";

        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            // Compute the hmac on input data bytes
            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));

            // Each byte becomes two lowercase hex digits: 0xFF & turns -1 into 255, giving "ff",
            // and 0x0A gives "a", which is padded to "0a". The 20-byte SHA-1 MAC therefore yields
            // 40 characters.
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < rawHmac.length; i++) {
                String hex = Integer.toHexString(0xFF & rawHmac[i]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            // If any of the caught exceptions occurs, hash stays "" and the request is sent with
            // an empty sHMAC.
            hash = hexString.toString();
        } catch (UnsupportedEncodingException e) {
            TicketLogger.d(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            TicketLogger.d(TAG, e.getMessage());
        } catch (InvalidKeyException e) {
            TicketLogger.d(TAG, e.getMessage());
        }

        TicketLogger.d("REQUEST_ENCODED", hash);
        return hash;
    }


}
