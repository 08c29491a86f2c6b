/*
 * Inspects each response that passes through OkHttp. For an HTTP 200 it reads the body as text and
 * checks it for deauthorization error codes and for clock drift against a server "time" field,
 * posting an EventBus event for either. It then returns a rebuilt response carrying the same text,
 * because reading the body consumes it. Responses with other status codes are returned untouched.
 */
package fr.torrolix.ticketvirtuelle.library.interceptors;

import android.util.Log;

import fr.torrolix.ticketvirtuelle.library.callback.DeauthorizedUserEvent;
import fr.torrolix.ticketvirtuelle.library.callback.DeviceTimingErrorEvent;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;

import java.io.IOException;
import java.util.Date;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenHealthometerInterceptor implements Interceptor {

    private static final String TAG = "TokenHInterceptor";

    /**
     * Measured in seconds and compared with the absolute gap between device and server time:
     * server 1000 and device 1200 give 200, which exceeds 180 and posts the event.
     */
    private static long TOLERATED_DELAY = 180 ;     //3min dans le retard


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        Response response = chain.proceed(request);
        // this part handles responses
        if (response.code() == 200) {
            ResponseBody responseBody = response.body();

            // string() consumes the body stream, so the response must be rebuilt below; both check
            // results only matter through the events they post.
            String content = responseBody.string();
            boolean invalid = isUserDeauthorized(content);
            isDeviceTimingIsOk(content);

            Log.d("Interceptor",
                    "isUserDeauthorized: "+invalid + "\n"
                    +" url : "+request.url());

            MediaType contentType = responseBody.contentType();

            TicketLogger.d("Response","rebuilding response");

            return response.newBuilder()
                    .body(ResponseBody.create(contentType, content))
                    .build();
        }

        return response;
    }

    /**
     * Two JSON shapes are checked: response.error.code equal to "2", then response.user.error.code
     * equal to "4". getString also returns a numeric code as text, so 2 and "2" both match.
     */
    private boolean isUserDeauthorized(String content) {
        boolean isDeauthorized = false;
        // A missing path or non-JSON content throws JSONException, which is logged and counts as
        // not deauthorized.
        try{
            JSONObject jsonOject = new JSONObject(content);
            JSONObject response = jsonOject.getJSONObject("response");
            JSONObject error = response.getJSONObject("error");
            String errorId = error.getString("code");
            if(errorId.equals("2")) {
                isDeauthorized = true;
                EventBus.getDefault().post(new DeauthorizedUserEvent());
            }
        }catch (JSONException e){
            TicketLogger.d("TOKEN INTERCEPTOR","valid token.");
        }
        // The second shape is only checked when the first did not match, so at most one
        // DeauthorizedUserEvent is posted per response.
        if(!isDeauthorized) {
            try {
                JSONObject jsonOject = new JSONObject(content);
                JSONObject response = jsonOject.getJSONObject("response");
                JSONObject user = response.getJSONObject("user");
                JSONObject error = user.getJSONObject("error");
                String errorId = error.getString("code");
                if (errorId.equals("4")) {
                    isDeauthorized = true;
                    EventBus.getDefault().post(new DeauthorizedUserEvent());
                }
            } catch (JSONException e) {
                TicketLogger.d("TOKEN INTERCEPTOR", "valid token.");
            }
        }
        return isDeauthorized;
    }

    private boolean isDeviceTimingIsOk(String content) {
        boolean isDeviceTimingIsOk = true;

        try{
            JSONObject jsonOject = new JSONObject(content);
            // A body without a numeric "time" field throws here, and no timing event is posted.
            long time = jsonOject.getLong("time");
            double serverTime = time ;
            Date date = new Date();
            // Integer division truncates the milliseconds to whole seconds before the value
            // becomes a double.
            double deviceTime = date.getTime()/1000;
            double diferenceTime =  Math.abs(deviceTime - serverTime ) ;

            if(diferenceTime > TOLERATED_DELAY) {
                isDeviceTimingIsOk = false;
                EventBus.getDefault().post(new DeviceTimingErrorEvent());
            }

        }catch (JSONException e ){
            TicketLogger.d(TAG,"valid token.");
        }

        return isDeviceTimingIsOk;
    }
}
