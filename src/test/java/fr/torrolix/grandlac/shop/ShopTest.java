/*
 * Runs the shop screens end to end from a newly signed-in account: catalogue rows and section
 * headers, the details page, buying through the promo-code screen, the popup for items that need
 * documents, and how the list and voucher screen behave without a network or with the server
 * unreachable. Outages come from emptying the active network or pointing the standin.url property
 * at a closed port, restored in finally blocks. Every RxJava error reaching the global handler
 * during a test is collected and fails it afterwards.
 */
package fr.torrolix.grandlac.shop;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.mvp.detailsticket.DetailsTicketFragment;
import fr.torrolix.grandlac.mvp.document.DocumentFragment;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment;
import fr.torrolix.grandlac.mvp.voucher.VoucherFragment;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop: catalogue, ticket details, buying with a promo code, items that need documents. */
public class ShopTest extends AppTestBase {

    /** Errors no subscriber handled: on a device each one ends the app. */
    private final List<Throwable> crashes = new ArrayList<>();

    /**
     * The RxJava error handler is process-wide, so it is installed per test and cleared in
     * noCrash.
     */
    @Before
    public void catchCrashes() {
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    @After
    public void noCrash() {
        // Cleared before the assertion so a failing test does not leave the handler set for the
        // next one; comparing against "[]" puts the errors themselves in the failure message.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals("unhandled errors", "[]", crashes.toString());
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /** Signs in through the login screen and waits for the home. */
    private void logIn() {
        logInNewAccount("secret12");
    }

    private void openShop() {
        openShop(R.id.navigationItemShop);
    }

    /** Opens the shop through that entry (the drawer's or the home's button). */
    private void openShop(int entry) {
        click(entry);
        // Ends on either outcome of loading: a list with its adapter set, or the empty-list text
        // shown after a failed load.
        waitFor("shop", () -> shown() instanceof ProductFragment
                && (((RecyclerView) view(R.id.fragment_product_recycle_view)).getAdapter() != null
                || view(R.id.fragment_product_empty_tex).isShown()));
    }

    /** The shop row showing that item, scrolled into view. */
    private View row(String name) {
        // Requires the list's adapter to be set; with only the empty text shown this call cannot
        // work.
        RecyclerView list = view(R.id.fragment_product_recycle_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView only has child views for rows on screen, so each position is scrolled
            // to and laid out by idle() before the visible children are searched; the first row
            // whose name matches is returned.
            list.scrollToPosition(i);
            idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView n = list.getChildAt(c).findViewById(R.id.name_of_tickets);
                if (n != null && name.equals(n.getText().toString())) return list.getChildAt(c);
            }
        }
        throw new AssertionError("no row " + name + "; the screen shows: " + screenTexts());
    }

    /** Points the app at a port where nothing listens. */
    private static String unreachable() throws Exception {
        String was = System.getProperty("standin.url");
        // Port 0 lets the system pick a free port; the socket closes on leaving the block, so
        // nothing listens there when the app connects.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("standin.url", "http://localhost:" + s.getLocalPort());
        }
        // The previous value is returned so the caller can restore it in a finally block.
        return was;
    }

    private void buyWith(String itemName, String code) {
        // The add button leads to the promo-code screen, not to the basket.
        row(itemName).findViewById(R.id.view_holder_shop_ticket_add_panier).performClick();
        waitFor("voucher screen", () -> shown() instanceof VoucherFragment);
        type(R.id.etCode, code);
        click(R.id.btnValdiateCode);
    }

    @Test
    public void catalogueShowsItemsBySection() {
        logIn();
        openShop();
        View ticket = row("Ticket 1 voyage");
        // Row prices are written with a space before the euro sign.
        assertEquals("1.50 €", ((TextView) ticket.findViewById(R.id.text_price_viewholder_accheter)).getText().toString());
        // The picture loads asynchronously, so it is waited for rather than checked once.
        waitFor("picture", () -> ((ImageView) ticket.findViewById(R.id.view_holder_shop_ticket_image_ticket)).getDrawable() != null);
        assertTrue(screenTexts().contains("Tickets"));
        View pass = row("Abonnement mensuel");
        assertEquals(string(R.string.home_shop_label_doc_mandatory), ((TextView) pass.findViewById(R.id.tv_documents_status)).getText().toString());
        assertTrue(screenTexts().contains("Abonnements"));
    }

    @Test
    public void seeMoreShowsTicketDetails() {
        logIn();
        openShop();
        row("Carnet 10 voyages").findViewById(R.id.voir_plus_acheter_ciewholder_textview).performClick();
        waitFor("details", () -> shown() instanceof DetailsTicketFragment);
        List<String> texts = screenTexts();
        assertTrue(texts.contains("Carnet 10 voyages"));
        // The details page writes the price without the space used in the shop rows.
        assertTrue(texts.contains("12.00€"));
        assertTrue(texts.contains("Dix voyages, chacun valable 1 heure."));
        waitFor("picture", () -> ((ImageView) view(R.id.fragment_detail_ticket_image)).getDrawable() != null);
    }

    @Test
    public void freeCodeBuysTicketIntoWallet() {
        logIn();
        openShop(R.id.btn_to_shop);
        buyWith("Ticket 1 voyage", "gratuit");
        waitFor("home", () -> shown() instanceof HomeFragmentHolder);
        // The wallet shows the ticket under a name different from its shop row.
        waitForText("Voyage unitaire");
    }

    @Test
    public void documentsPopupListsMissingAndOpensDocuments() throws Exception {
        logIn();
        openShop();
        ProductFragment shop = (ProductFragment) shown();
        // The loaded items are read from the fragment's private list; if several share the name
        // the last is kept, and if none does item stays null.
        Field f = ProductFragment.class.getDeclaredField("mListOfTickets");
        f.setAccessible(true);
        ShopItem item = null;
        for (ShopItem i : (List<ShopItem>) f.get(shop)) if (i.getShopItemName().equals("Abonnement mensuel")) item = i;
        // Event mode takes every add to the promo-code screen: the popup is opened directly.
        Method popup = ProductFragment.class.getDeclaredMethod("showPopupInfo", ShopItem.class, ShopItem.class);
        popup.setAccessible(true);
        popup.invoke(shop, item, item);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The missing documents are listed one per line, each after a dash.
        assertEquals("- Justificatif de domicile\n- Pièce d'identité", ((TextView) dialog.findViewById(R.id.tv_attachements)).getText().toString());
        dialog.findViewById(R.id.tv_understood).performClick();
        waitFor("documents", () -> shown() instanceof DocumentFragment);
        // The documents screen receives the popup's item as its SHOP_ITEM argument.
        assertEquals("201", ((ShopItem) shown().getArguments().getParcelable(DocumentFragment.SHOP_ITEM)).getShopItemId());
    }

    @Test
    public void unreachableServerShowsCachedListOrEmptyView() throws Exception {
        logIn();
        String was = unreachable();
        try {
            openShop();
            // On this first opening with the server unreachable, only the empty-list text shows.
            assertTrue(view(R.id.fragment_product_empty_tex).isShown());
            // One simulated second lets the failed request's error alert come up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitForText(string(R.string.common_alert_network_error));
            ShadowDialog.getLatestDialog().dismiss();
            System.setProperty("standin.url", was);
            click(R.id.navigationItemHome);
            // This successful load is what the later opening with the server unreachable still
            // shows.
            openShop();
            row("Ticket 1 voyage");
            click(R.id.navigationItemHome);
            // Its return value is dropped: was still holds the address to restore.
            unreachable();
            openShop();
            // Rows and section headers come back while the server is unreachable, from the earlier
            // load.
            assertEquals("12.00 €", ((TextView) row("Carnet 10 voyages").findViewById(R.id.text_price_viewholder_accheter)).getText().toString());
            assertTrue(screenTexts().contains("Tickets"));
        } finally {
            System.setProperty("standin.url", was);
        }
    }

    @Test
    public void voucherErrorsShowTheirMessageAndScreenStaysUsable() throws Exception {
        logIn();
        openShop();
        buyWith("Ticket 1 voyage", " ");
        // A code of only a space counts as empty and is flagged on the field itself.
        assertEquals(string(R.string.common_alert_mandatory), ((TextView) view(R.id.etCode)).getError().toString());
        type(R.id.etCode, "FAUX");
        click(R.id.btnValdiateCode);
        waitForText(string(R.string.common_error_promo_code_2100));
        ShadowDialog.getLatestDialog().dismiss();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Emptying the active network makes validation show the network-error alert; the previous
        // NetworkInfo is kept so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.btnValdiateCode);
        waitForText(string(R.string.common_alert_network_error));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(cm).setActiveNetworkInfo(network);
        String was = unreachable();
        try {
            // With a network but no server listening, the alert is the generic error rather than
            // the network one.
            click(R.id.btnValdiateCode);
            waitForText(string(R.string.common_alert_error));
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            System.setProperty("standin.url", was);
        }
        type(R.id.etCode, "GRATUIT");
        // After three failed validations the button is still enabled.
        assertTrue(view(R.id.btnValdiateCode).isEnabled());
        // The upper-case code is accepted like the lower-case one used in
        // freeCodeBuysTicketIntoWallet.
        click(R.id.btnValdiateCode);
        waitFor("home", () -> shown() instanceof HomeFragmentHolder);
    }
}
