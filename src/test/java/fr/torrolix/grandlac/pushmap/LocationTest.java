/*
 * Checks that a paid order sends the device's last known position to the web service, and that the
 * location helper answers with an empty error when it has no permission or no fix. The purchase
 * test drives the real basket and payment screens. It fetches the payment page over HTTP to learn
 * where its redirect lands and hands that URL to the WebView's client. The positions sent are then
 * read back from the server's recorded state.
 */
package fr.torrolix.grandlac.pushmap;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.GeoLocationHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.panier.PanierFragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep4Fragment;
import fr.torrolix.grandlac.repository.ProductRepositoryImpl;
import fr.torrolix.standin.StandInServer;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The device's last known location, sent to the web service after a paid order. */
public class LocationTest extends PushMapTestBase {

    /**
     * Registers a fix, stamped with the current wall-clock time, as the provider's last known
     * location on the shadow LocationManager.
     */
    private static void lastKnown(String provider, double lat, double lng) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, l);
    }

    /**
     * Wraps the checked exception of sentLocations so the count can be read inside a waitFor
     * condition.
     */
    private int sent() {
        try {
            return sentLocations().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void locationAfterPurchaseJob() throws Exception {
        shadowOf(App.getInstance()).grantPermissions(ACCESS_FINE_LOCATION);
        lastKnown(LocationManager.GPS_PROVIDER, 49.4951, 0.1102);
        logIn();
        // One ticket in the basket, the terms accepted, paid on the payment page.
        new ProductRepositoryImpl(controller.get()).getProducts().blockingFirst();
        // The product list is fetched, waiting for its first emission, before the basket row for
        // product 101 is saved.
        new PanierItemDaoImpl(controller.get()).save(new PanierItem("101", null, "1", null, false));
        controller.get().replaceFragment(PanierFragment.newInstance(), true);
        waitFor("basket", () -> shown() instanceof PanierFragment);
        click(R.id.inscription_cgv);
        click(R.id.panier_button);
        waitFor("payment step 4", () -> shown() instanceof PaymentStep4Fragment);
        WebView web = view(R.id.payment_webview);
        waitFor("payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // Counted before paying, so the first position recorded after the payment is the one at
        // index before, whatever was sent earlier.
        int before = sent();
        StandInServer.setPaymentsSucceed(true);
        String outcome;
        // OkHttp follows redirects, so outcome holds the URL the payment ends on; passing it to
        // shouldOverrideUrlLoading plays the WebView's own navigation to it.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build()).execute()) {
            outcome = r.request().url().toString(); // the browser follows the page's redirect
        }
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outcome);
        waitFor("location sent", () -> sent() > before);
        JsonObject location = sentLocations().get(before);
        // Compared within 1e-9, so the coordinates must come through unrounded.
        assertEquals(49.4951, location.get("lat").getAsDouble(), 1e-9);
        assertEquals(0.1102, location.get("lng").getAsDouble(), 1e-9);
        assertEquals("BUY", location.get("action").getAsString());
        assertEquals(LoginHelper.getUserID(), location.get("userId").getAsString());
    }

    @Test
    public void noLocationWithoutPermissionOrFix() throws Exception {
        logIn();
        AtomicReference<String> error = new AtomicReference<>();
        CompletListener listener = new CompletListener() {
            public void onComplete(Object... args) {
                error.set("located");
            }

            public void onError(String e) {
                error.set(e);
            }
        };
        // Without any location permission the helper calls onError with an empty message before
        // returning, so no wait is needed here.
        GeoLocationHelper.getLastKnownLocationAndSendToWS(listener);
        assertEquals("", error.get());
        // Coarse permission alone counts; the device has no fix yet.
        shadowOf(App.getInstance()).grantPermissions(ACCESS_COARSE_LOCATION);
        // Reset to null so the wait below can tell a new answer from the previous one.
        error.set(null);
        GeoLocationHelper.getLastKnownLocationAndSendToWS(listener);
        waitFor("answer", () -> error.get() != null);
        // This answer is waited for; PushMapTestBase's setup clears the helper's stored locations,
        // so no earlier fix can satisfy it.
        assertEquals("", error.get());
    }
}
