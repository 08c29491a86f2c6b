/*
 * Checks the information screens reached from the drawer. Orders are placed straight through the
 * web-service client with the test's login before the last-purchases list is opened, and one test
 * feeds the list directly to check its network filter. Other tests read the terms and contact
 * pages online and again offline, capture the support-email chooser from a long press, and follow
 * the title, back arrow and back key from contact through settings to home and out.
 */
package fr.torrolix.grandlac.info;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.net.URL;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.mvp.cgv.CGVFragment;
import fr.torrolix.grandlac.mvp.contact.ContactFragment;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.lastpurchases.LastPurchasesFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsChangePasswordFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsFragmentKt;
import fr.torrolix.standin.StandInServer;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.History;
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.PlaceOrderOdBody;
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.WalletItem;
import fr.torrolix.ticketvirtuelle.library.models.placeorder1_6.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestRetrofitClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Last purchases, terms, contact and back navigation, reached through the drawer. */
public class InfoPagesTest extends InfoTestBase {

    /** Orders one of an item through the web service as the app does (VoucherTranslator), with a promo code. */
    private static User order(String itemId, String voucher) {
        // blockingFirst holds the test thread until the first response arrives, so the order
        // exists before the test goes on.
        return RestRetrofitClient.INSTANCE.getApiService(App.getContext(), ConfigurationHelper.getVirtuelTicketURL())
                .placeOrderOd(new PlaceOrderOdBody(LoginHelper.getUserID(), LoginHelper.getUserToken(),
                        Collections.singletonList(new WalletItem(itemId, "1")), 0, voucher))
                .blockingFirst().getResponse().getUser();
    }

    private RecyclerView purchases(int rows) {
        RecyclerView list = view(R.id.payemnet_history_recycleview);
        // Polls until exactly rows item views are attached, which also waits out the list's
        // loading.
        waitFor(rows + " rows", () -> list.getChildCount() == rows);
        return list;
    }

    private static String cell(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void lastPurchasesListTheOrdersNewestFirst() throws Exception {
        logIn();
        // A first order of item 101 with voucher GRATUIT, which the list later shows at 0.00 €.
        order("101", "GRATUIT");
        StandInServer.setPaymentsSucceed(true);
        // The second order, item 102 with voucher DEMI, is followed by fetching its payment URL
        // after the server is told that payments succeed.
        new URL(order("102", "DEMI").getPayment_url()).openStream().close();
        openFromDrawer(R.id.navigation_drawer_tickets_last_purchases);
        // Newest first, so row 0 is the second order at 6.00 € and row 1 the first at 0.00 €.
        RecyclerView list = purchases(2);
        // the server dates orders in its zone (seed: Europe/Paris)
        String today = android.text.format.DateFormat.getDateFormat(App.getContext()).format(Date.from(
                LocalDateTime.now(ZoneId.of("Europe/Paris")).atZone(ZoneId.systemDefault()).toInstant()));
        assertEquals("6.00 €", cell(list, 0, R.id.montant_of_transaction));
        assertEquals("1 x Carnet 10 voyages", cell(list, 0, R.id.hitory_product_name));
        assertEquals(today, cell(list, 0, R.id.date_of_transaction));
        assertEquals("0.00 €", cell(list, 1, R.id.montant_of_transaction));
        assertEquals("1 x Ticket 1 voyage", cell(list, 1, R.id.hitory_product_name));
    }

    @Test
    public void lastPurchasesKeepOnlyThisNetworksOrders() {
        logIn();
        openFromDrawer(R.id.navigation_drawer_tickets_last_purchases);
        waitForScreen(LastPurchasesFragment.class);
        // Two orders of the same date that differ only in networkId, title and total; one row with
        // "here" is expected, so the other networkId must be dropped.
        ArrayList<History> history = new Gson().fromJson("[{networkId:'99',total:'2.00',date:'2024-05-02 10:00:00',"
                + "items:[{title:'elsewhere'}]},{networkId:'157',total:'1.50',date:'2024-05-02 10:00:00',items:[{title:'here'}]}]",
                new TypeToken<ArrayList<History>>() { }.getType());
        ((LastPurchasesFragment) shown()).showHistoryList(history);
        assertEquals("here", cell(purchases(1), 0, R.id.hitory_product_name));
    }

    @Test
    public void termsShowTheServersText() {
        startMain();
        openFromDrawer(R.id.navigationItemCgv);
        // The page is expected to contain the server's HTML heading for the terms.
        assertTrue(page(R.id.cgv_description).contains("<h1>Conditions générales d'utilisation</h1>"));
    }

    @Test
    public void contactShowsTheClientsPage() {
        startMain();
        openFromDrawer(R.id.navigationItemContact);
        assertTrue(page(R.id.contact_description).contains("Agence commerciale, place du Port."));
    }

    @Test
    public void contactLongPressPreparesTheSupportEmailWithTheLogs() {
        String email = logIn();
        // Registers an activity for message/rfc822 ACTION_SEND intents, so the package manager
        // resolves the mail intent.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        shadowOf(App.getContext().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        openFromDrawer(R.id.navigationItemContact);
        waitForScreen(ContactFragment.class);
        view(R.id.toolbar_for_tickets).performLongClick(); // (a WebView takes no long press under Robolectric)
        // peek leaves the started intent in place, and getNextStartedActivity then takes it.
        waitFor("the chooser", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body must begin with the logged-in email and a blank line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(email + "\n\n"));
    }

    @Test
    public void offlineTermsAndContactShowTheCopyKeptFromTheLastVisit() throws Exception {
        startMain();
        openFromDrawer(R.id.navigationItemCgv);
        String terms = page(R.id.cgv_description);
        openFromDrawer(R.id.navigationItemContact);
        String contact = page(R.id.contact_description);
        // Both pages were visited once online just before, and offline visits must show the same
        // text.
        setOnline(false);
        openFromDrawer(R.id.navigationItemCgv);
        waitForScreen(CGVFragment.class);
        assertEquals(terms, page(R.id.cgv_description));
        openFromDrawer(R.id.navigationItemContact);
        waitForScreen(ContactFragment.class);
        assertEquals(contact, page(R.id.contact_description));
    }

    @Test
    public void titleAndBackArrowFollowTheScreenAndBackLeadsHomeThenOut() {
        logIn();
        assertEquals(string(R.string.menu_label_accueil_base), title());
        openFromDrawer(R.id.navigationItemContact);
        waitForScreen(ContactFragment.class);
        assertEquals(string(R.string.menu_label_contact_base), title());
        // Top-level screens opened from the drawer show no back arrow.
        assertFalse(backArrowShown());
        openFromDrawer(R.id.navigation_drawer_tickets_profil);
        waitForScreen(SettingsFragmentKt.class);
        click(R.id.txtUpdatePassword);
        waitForScreen(SettingsChangePasswordFragment.class);
        assertEquals(string(R.string.menu_label_parameters_base), title());
        assertTrue(backArrowShown());
        // The header back arrow goes from the password screen back to settings.
        click(R.id.header_picto_back);
        waitForScreen(SettingsFragmentKt.class);
        assertFalse(backArrowShown());
        // Back from settings goes home, and back from home finishes the activity instead of
        // leaving an empty screen.
        controller.get().onBackPressed();
        waitForScreen(HomeFragmentHolder.class);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }
}
