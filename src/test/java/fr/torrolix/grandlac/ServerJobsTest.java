/*
 * Calls the library's RestWSCalls and Retrofit API directly against the local test server, with no
 * screen involved. An account created with FirebaseAuth gives an ID token; loginAndLoadProfile
 * exchanges it for the user list, then for the profile with its wallets, and later calls use that
 * profile's user ID and token. Each callback call writes its result into an AtomicReference that
 * waitFor polls while idling the main looper, whereas Retrofit calls are read synchronously with
 * blockingFirst. Tests cover a zero-amount promo-code order through wallet and punch, and the
 * token and promo-code error paths.
 */
package fr.torrolix.grandlac;

import com.google.firebase.auth.FirebaseAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.DeauthorizedUserEvent;
import fr.torrolix.ticketvirtuelle.library.callback.GeneralCallbackWebService;
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserProfilLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl;
import fr.torrolix.ticketvirtuelle.library.helpers.ConfigurationHelper;
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.PlaceOrderOdBody;
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.WalletItem;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.ValidTicketResponse;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestApiService;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestRetrofitClient;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The library's web-service calls against the stand-in: sign-in, promo-code order, wallet, punch, errors. */
public class ServerJobsTest extends AppTestBase {

    /**
     * Base URL for every call here, from the library's configuration helper rather than the app's
     * one that ProfileTest uses.
     */
    private static final String URL = ConfigurationHelper.getVirtuelTicketURL();
    /**
     * Passed to the login, profile and wallet calls, and used as the key of the wallet map checked
     * in the first test.
     */
    private static final String NET = "157";

    /** An account of the sign-in stand-in, signed in; its ID token. */
    private static String idToken() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(uniqueEmail(), "secret12");
        // Idling runs the sign-in task's completion, so getCurrentUser is set before the token is
        // asked for.
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
    }

    /** Logs in as ConnexionPresenter does, then loads the account's profile (with its wallet). */
    private User loginAndLoadProfile(String idToken) {
        // Both stay null until their callbacks run, which is what the waits below poll for.
        AtomicReference<List<User>> users = new AtomicReference<>(), profile = new AtomicReference<>();
        RestWSCalls.getLoggedUserFromWS(App.getContext(), URL, idToken, NET, new UserLoggedCallback() {
            public void successUserLogged(List<User> list, int time) { users.set(list); }
            public void errorUserLogged(String error) { fail("login: " + error); }
        });
        waitFor("login", () -> users.get() != null);
        // The profile call uses the ID of the first user the login returned, with the same token
        // and network value.
        RestWSCalls.getLoggedProfileUserFromWS(App.getContext(), URL, users.get().get(0).getUserId(), idToken, NET, new UserProfilLoggedCallback() {
            public void successUserProfilLogged(List<User> list, int time) { profile.set(list); }
            public void errorUserProfilLogged(String error) { fail("profile: " + error); }
        });
        waitFor("profile", () -> profile.get() != null);
        return profile.get().get(0);
    }

    /** RestWSCalls.getWallet as HomePresenter calls it: {tickets to use, validated tickets}, or the error text. */
    private Object[] wallet(User user, String token) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        RestWSCalls.getWallet(App.getContext(), URL, user, token, NET, new CompletListener() {
            public void onComplete(Object... data) { got.set(data); }
            // An error is stored as a one-element array, so callers compare index 0 with the error
            // text; a success holds the to-use list at 0 and the validated list at 1.
            public void onError(String error) { got.set(new Object[]{error}); }
        });
        waitFor("wallet", () -> got.get() != null);
        return got.get();
    }

    private Object punch(User user, String ticketId) {
        AtomicReference<Object> got = new AtomicReference<>();
        RestWSCalls.MyValidTicket1(App.getContext(), URL, user.getUserId(), user.getUserToken(), ticketId, "45.2", "6.0", null,
                new GeneralCallbackWebService() {
                    // Success stores the parsed body and failure the error string, so callers tell
                    // them apart by type.
                    public void successRequest(retrofit2.Response<?> response) { got.set(response.body()); }
                    public void errorRequest(String error) { got.set(error); }
                });
        waitFor("punch", () -> got.get() != null);
        return got.get();
    }

    @Test
    public void loginLoadsTheProfileWithItsWallet() throws Exception {
        User profile = loginAndLoadProfile(idToken());
        assertTrue(profile.getParent());
        assertNotNull(profile.getUserToken());
        assertTrue(profile.getWallets().get("to_use").get(NET).isEmpty());
        User stored = new UserDaoImpl(App.getContext()).getUsersByUserId(profile.getUserId()).get(0);
        // The stored user's token equals the profile's, which shows the profile call wrote to the
        // local user table.
        assertEquals(profile.getUserToken(), stored.getUserToken());
    }

    @Test
    public void promoCodeOrderIsPaidAndItsTicketPunched() {
        User user = loginAndLoadProfile(idToken());
        RestApiService api = RestRetrofitClient.INSTANCE.getApiService(App.getContext(), URL);
        PlaceOrderOdBody order = new PlaceOrderOdBody(user.getUserId(), user.getUserToken(),
                Collections.singletonList(new WalletItem("101", "1")), 0, "GRATUIT");
        // compareTo is used because BigDecimal.equals also compares scale, so an amount of 0.00
        // would not equal ZERO.
        assertEquals(0, BigDecimal.ZERO.compareTo(api.computeAmount(order).blockingFirst().getResponse().getAmount()));
        // Placing the order with that code marks it paid, the response user's paid value being 1.
        assertEquals(1, api.placeOrderOd(order).blockingFirst().getResponse().getUser().getPaid());

        Object[] wallet = wallet(user, user.getUserToken());
        @SuppressWarnings("unchecked") List<ProductMyTickets> toUse = (List<ProductMyTickets>) wallet[0];
        // The paid order's product now shows as the single ticket to use.
        assertEquals(1, toUse.size());
        assertEquals("Voyage unitaire", toUse.get(0).getProductName());

        String ticketId = toUse.get(0).getMyTickets().getTicketId();
        TorrolixTicket punched = ((ValidTicketResponse) punch(user, ticketId)).getResponse().getUser().getTorrolixTicket();
        // Punching leaves no remaining punches and gives the ticket an end date.
        assertEquals("0", punched.getRemainingPunches());
        assertNotNull(punched.getTicketInfo().getEndDate());
        wallet = wallet(user, user.getUserToken());
        // After the punch the ticket leaves the to-use list and shows first in the validated list.
        assertTrue(((List<?>) wallet[0]).isEmpty());
        @SuppressWarnings("unchecked") List<TorrolixTicket> inUse = (List<TorrolixTicket>) wallet[1];
        assertEquals(punched.getTicketId(), inUse.get(0).getTicketId());
        // A spent ticket: the server's refusal reaches the caller's errorRequest.
        assertEquals("TICKET_INVALID", punch(user, ticketId));
    }

    /**
     * Records whether a DeauthorizedUserEvent reached the default EventBus; seen is volatile so a
     * write from the posting thread is visible to the test thread.
     */
    public static class Deauthorized {
        volatile boolean seen;

        @Subscribe
        public void on(DeauthorizedUserEvent event) {
            seen = true;
        }
    }

    @Test
    public void errorPaths() {
        User user = loginAndLoadProfile(idToken());
        Deauthorized listener = new Deauthorized();
        // Registered before the call so the event is caught, and unregistered in finally so the
        // default bus keeps no subscriber from this test.
        EventBus.getDefault().register(listener);
        try {
            // An unknown token yields the error text TOKEN_INVALID and also posts the
            // deauthorization event.
            assertEquals("TOKEN_INVALID", wallet(user, "unknown-token")[0]);
            assertTrue(listener.seen);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // An unknown promo code: error 2100, which the voucher screen shows with its own text.
        RestApiService api = RestRetrofitClient.INSTANCE.getApiService(App.getContext(), URL);
        PlaceOrderOdBody order = new PlaceOrderOdBody(user.getUserId(), user.getUserToken(),
                Collections.singletonList(new WalletItem("101", "1")), 0, "NOPE");
        assertEquals("2100", api.computeAmount(order).blockingFirst().getResponse().getError().getCode());
        // With the unknown code the order response carries no user.
        assertNull(api.placeOrderOd(order).blockingFirst().getResponse().getUser());
    }
}
