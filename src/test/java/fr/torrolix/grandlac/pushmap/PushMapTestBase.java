package fr.torrolix.grandlac.pushmap;

import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.List;

import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.ApplicationLifeParams;
import fr.torrolix.grandlac.helper.GeoLocationHelper;
import fr.torrolix.grandlac.helper.PushHelper;
import fr.torrolix.grandlac.push.RemoteMessageKey;

/** Push, map and location tests: a signed-in start, and the process-wide state a device starts anew. */
public abstract class PushMapTestBase extends AppTestBase {

    @Before
    public void freshProcess() throws Exception {
        PushHelper.INSTANCE.set_settings(null);
        ApplicationLifeParams.setRemoteMessageKey(RemoteMessageKey.NONE);
        set(GeoLocationHelper.class, null, "mFusedLocationProviderClient", null);
        set(GeoLocationHelper.class, null, "lastLocation", null);
        set(GeoLocationHelper.class, null, "mLocation", null);
        GeoLocationHelper.getStations().clear();
    }

    static Object get(Object owner, String field) throws Exception {
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void set(Class<?> type, Object owner, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** The locations the web service stand-in has received (Intelligence/sendGeolocation). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> sentLocations() throws Exception {
        return (List<JsonObject>) get(get(server, "state"), "geolocations");
    }

    Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /** A new account signed in through the login screen, on its wallet home; its e-mail. */
    String logIn() {
        return logInNewAccount("secret12");
    }
}
