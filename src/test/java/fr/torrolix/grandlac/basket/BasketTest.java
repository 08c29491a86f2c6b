/*
 * Drives the basket, the payment tunnel, the saved-card screen and the subscription-photo check
 * for freshly signed-in accounts, with StandInServer's switches deciding whether payments succeed.
 * Each test builds its basket with openBasket, which saves PanierItem lines straight into the
 * local store and opens PanierFragment. The test then moves on through clicks, dialogs, activity
 * results and WebView redirects. It checks the fragment in the content frame, the texts on screen
 * and the lines left in PanierItemDaoImpl. Payment pages are followed with an HTTP call whose
 * final address is handed to the WebView's client. FeaturesHelper flags are switched by reflection
 * around the steps that need them and set back to null in finally blocks.
 */
package fr.torrolix.grandlac.basket;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.main.MainActivity;
import fr.torrolix.grandlac.mvp.panier.PanierFragment;
import fr.torrolix.grandlac.mvp.panier.PanierPaymentWithCardFragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep1Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep2Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep3Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep4Fragment;
import fr.torrolix.grandlac.repository.ProductRepositoryImpl;
import fr.torrolix.grandlac.ui.camera.CameraActivity;
import fr.torrolix.standin.StandInServer;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The basket, the payment tunnel, paying with a saved card and the subscription photo. These
 * screens are reached outside event mode only, so each test signs in, puts lines in the basket and
 * opens it as the shop does (replaceFragment), then goes on through the app's own navigation.
 * A tall screen, so that every basket line is laid out.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class BasketTest extends AppTestBase {

    @Test
    public void basketJob() throws Exception {
        // Two units of item 101 and one of 102, shown as 15.00 in total.
        MainActivity a = openBasket(line("101", 2, false), line("102", 1, false));
        waitForText("15.00");
        // The first row's quantity control opens a dialog with a NumberPicker. Choosing 3 and
        // confirming moves the total from 15.00 to 16.50, so that row costs 1.50 a unit. Deleting
        // the second row then leaves 3 × 1.50 = 4.50.
        row(0, R.id.view_holder_panier_select_number).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText("16.50");
        row(1, R.id.view_holder_panier_delete).performClick();
        waitForText("4.50");
        // The stored basket follows the screen: one line left, its quantity 3 kept in the
        // shopItemMaxBuy field.
        List<PanierItem> stored = new PanierItemDaoImpl(a).getAll();
        assertEquals(1, stored.size());
        assertEquals("3", stored.get(0).getShopItemMaxBuy());
        // Validating without the terms ticked shows the terms alert, which is dismissed before
        // ticking the box and trying again.
        click(R.id.panier_button);
        waitForText(string(R.string.common_alert_cgv_check));
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.inscription_cgv);
        click(R.id.panier_button);
        // For this basket the validate button leads straight to step 4.
        waitFor("payment step 4", () -> current() instanceof PaymentStep4Fragment);
    }

    @Test
    public void paymentJob() throws Exception {
        MainActivity a = openBasket(line("103", 1, false));
        validate();
        waitFor("payment step 1", () -> current() instanceof PaymentStep1Fragment);
        // Step 1's button stays off until a zone is chosen.
        assertFalse(view(R.id.button).isEnabled());
        chooseZone();
        // turned: the same step comes back with its choice
        controller.recreate();
        idle();
        assertTrue(current() instanceof PaymentStep1Fragment);
        assertTrue(view(R.id.button).isEnabled());
        click(R.id.button);
        waitFor("payment step 4", () -> current() instanceof PaymentStep4Fragment);
        WebView web = view(R.id.payment_webview);
        // The page address is known only once the WebView has loaded it, so the test waits before
        // reading it.
        waitFor("payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String first = shadowOf(web).getLastLoadedUrl();
        // turned again: the page of the order placed, no second order
        controller.recreate();
        idle();
        assertEquals(first, shadowOf((WebView) view(R.id.payment_webview)).getLastLoadedUrl());
        // Payments fail at this point, so the first pass over the page ends with the payment error
        // and the basket line still stored.
        String page = payOnPage("");
        waitForText(string(R.string.common_error_lemonway_payment));
        assertEquals(1, new PanierItemDaoImpl(a).getAll().size());
        // paid on a second try of the same page
        StandInServer.setPaymentsSucceed(true);
        // browseTo reuses the bare address payOnPage returned.
        browseTo(page);
        waitFor("home", () -> current() instanceof HomeFragmentHolder);
        // A paid order empties the stored basket and lands on home, where the validated alert
        // shows.
        assertTrue(new PanierItemDaoImpl(a).getAll().isEmpty());
        waitForText(string(R.string.common_alert_validated_payment));
        waitForText("Pass 24 heures");
    }

    @Test
    public void photoJob() throws Exception {
        // A line with its photo flag set, so validating leads to the photo check, which first
        // reports that the user has no picture.
        MainActivity a = openBasket(line("201", 1, true));
        validate();
        waitForText(string(R.string.verification_photo_nopicture));
        // pickFromGallery answers the picker with a generated JPEG, and the screen switches to the
        // confirm label.
        pickFromGallery(a, R.id.conservePhotoText, photo(a, "picked.jpg"));
        waitForText(string(R.string.verification_photo_label_confirm));
        // then through the camera instead
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        view(R.id.takePhotoText).performClick();
        sheet(R.id.tv_capture_photo);
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, capture).setup().get();
        camera.findViewById(R.id.icon_camera).performClick();
        // The OK button does not exist until the shot is taken, so the test waits for it before
        // clicking.
        waitFor("preview", () -> camera.findViewById(R.id.btn_OK) != null);
        camera.findViewById(R.id.btn_OK).performClick();
        assertTrue(camera.isFinishing());
        Intent shot = shadowOf(camera).getResultIntent();
        // The camera's result is handed back to the main activity against the same intent, as the
        // system would on finish.
        shadowOf(a).receiveResult(capture, shadowOf(camera).getResultCode(), shot);
        idle();
        view(R.id.conservePhotoText).performClick();
        waitFor("profile picture", () -> LoginHelper.hasProfilPicture() && view(R.id.panier_button).isShown());
        // The camera returns the saved photo's path in an extra. The uploaded picture's URL must
        // end with that file's name, and the basket line no longer requires a photo.
        String name = new File(shot.getStringExtra("fr.torrolix.cameraActivity.bitmap_result")).getName();
        assertTrue(LoginHelper.getConnectedUser().getUserPictureUrl().endsWith(name));
        assertFalse(new PanierItemDaoImpl(a).getAll().get(0).isPhotoMandatory());
        click(R.id.panier_button);
        waitFor("payment step 4", () -> current() instanceof PaymentStep4Fragment);
    }

    @Test
    public void savedCardJob() throws Exception {
        // basketWithSavedCard leaves the saved-card screen with its button off until a card is
        // picked.
        MainActivity a = basketWithSavedCard();
        RecyclerView cards = view(R.id.bank_info_recycle_view);
        // Clicking the first card's row picks it; paying with it goes home with an empty basket.
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(R.id.bank_info_button);
        waitFor("home", () -> current() instanceof HomeFragmentHolder);
        assertTrue(new PanierItemDaoImpl(a).getAll().isEmpty());
        waitForText("voyages");
        waitForText(string(R.string.common_alert_validated_payment));
    }

    /** An order the server refuses, a payment cancelled on its page, a basket emptied. */
    @Test
    public void refusedOrCancelledPaymentKeepsTheBasket() throws Exception {
        // With item 101 and two of 201, the server refuses the order. Its code MAX_OWNED_REACHED
        // shows on step 4, and no payment page is loaded.
        MainActivity a = openBasket(line("101", 1, false), line("201", 2, false));
        validate();
        waitFor("payment step 4", () -> current() instanceof PaymentStep4Fragment);
        waitForText("MAX_OWNED_REACHED");
        assertNull(shadowOf((WebView) view(R.id.payment_webview)).getLastLoadedUrl());
        // Back from step 4 returns to the basket; with the second row removed, the order goes
        // through to a payment page.
        a.onBackPressed();
        waitFor("basket", () -> current() instanceof PanierFragment);
        row(1, R.id.view_holder_panier_delete).performClick();
        idle();
        click(R.id.panier_button);
        waitFor("payment step 4", () -> current() instanceof PaymentStep4Fragment);
        // "?cancel" follows the page's cancel link, which must return to the basket with its line
        // still stored.
        payOnPage("?cancel");
        waitFor("basket", () -> current() instanceof PanierFragment);
        assertEquals(1, new PanierItemDaoImpl(a).getAll().size());
        row(0, R.id.view_holder_panier_delete).performClick();
        // Deleting the last line shows the empty-basket text and hides the validate button.
        waitForText(string(R.string.cart_empty_cart));
        assertFalse(view(R.id.panier_button).isShown());
    }

    /** Steps 2 and 3 with their flags on; the tunnel's choices survive a trip to the background. */
    @Test
    public void fullTunnelKeepsItsChoices() throws Exception {
        MainActivity a = openBasket(line("103", 1, false));
        // Both flags are set before the tunnel opens and cleared in finally, so other tests see
        // the defaults.
        flag("postalSendEnabled", true);
        flag("multipaymentEnabled", true);
        try {
            // the save-card choice the basket makes only with its popup (off)
            RedirectionTickethelper.openPaymentFromPanier(a, new PanierItemDaoImpl(a).getAll(), true);
            waitFor("payment step 1", () -> current() instanceof PaymentStep1Fragment);
            chooseZone();
            // The activity goes to the background with its state saved and comes back; step 1 must
            // still hold its zone, since its button is clicked next.
            controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume();
            idle();
            click(R.id.button);
            waitFor("payment step 2", () -> current() instanceof PaymentStep2Fragment);
            // Step 2's next button stays off until a payment choice is made; payment3 alone turns
            // it on.
            assertFalse(view(R.id.button_payment_next_step).isEnabled());
            click(R.id.payment3);
            assertTrue(view(R.id.button_payment_next_step).isEnabled());
            // payment2 needs a street, a city and a zip code: with the zip still empty the button
            // is off again.
            click(R.id.payment2);
            type(R.id.payment_street, "rue du Lac");
            type(R.id.payment_city, "Annecy");
            assertFalse(view(R.id.button_payment_next_step).isEnabled());
            type(R.id.payment_zip_code, "74000");
            click(R.id.button_payment_next_step);
            waitFor("payment step 3", () -> current() instanceof PaymentStep3Fragment);
            // Step 3's button is off until the type-3 payment is picked and both its fields are
            // filled; the trailing spaces in the BIC and IBAN must not keep it off.
            assertFalse(view(R.id.button).isEnabled());
            click(R.id.checkout_validate_payement_type_3_payement);
            type(R.id.view_holder_panier_fields_type3_bic_input, "AGRIFRPP882 ");
            type(R.id.view_holder_panier_fields_type3_iban_input, "FR7630006000011234567890189 ");
            assertTrue(view(R.id.button).isEnabled());
            click(R.id.button);
            waitFor("payment step 4", () -> current() instanceof PaymentStep4Fragment);
            // The save-card choice passed when the tunnel opened reaches step 4 as its
            // INTENT_PAYMENT_SAVING_NEW_CARD argument.
            assertTrue(current().getArguments().getBoolean("INTENT_PAYMENT_SAVING_NEW_CARD"));
            WebView web = view(R.id.payment_webview);
            waitFor("payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
            // the state the system keeps when the app goes to the background, with the new address
            Bundle state = new Bundle();
            // The check is that this state can be written to a Parcel: Bundle.writeToParcel throws
            // on a value that cannot be parcelled. The parcel is recycled once written.
            controller.pause().stop().saveInstanceState(state);
            Parcel parcel = Parcel.obtain();
            state.writeToParcel(parcel, 0);
            parcel.recycle();
        } finally {
            flag("postalSendEnabled", null);
            flag("multipaymentEnabled", null);
        }
    }

    /** A saved card refused, then offline, then another card chosen. */
    @Test
    public void savedCardRefusedOfflineOrOther() throws Exception {
        MainActivity a = basketWithSavedCard();
        // Payments now fail, so the first saved card ends with the payment error, no overlay, and
        // the basket line kept.
        StandInServer.setPaymentsSucceed(false);
        RecyclerView cards = view(R.id.bank_info_recycle_view);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        click(R.id.bank_info_button);
        waitForText(string(R.string.common_error_lemonway_payment));
        assertFalse(view(R.id.activity_root_progress).isShown());
        assertEquals(1, new PanierItemDaoImpl(a).getAll().size());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline. The main looper is run one second
        // ahead for delayed work before the network alert is expected.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.bank_info_button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForText(string(R.string.common_alert_network_error));
        assertFalse(view(R.id.activity_root_progress).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        // The saved network info is put back and the second entry of the card list is chosen,
        // which leads to step 4.
        shadowOf(cm).setActiveNetworkInfo(online);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(R.id.bank_info_button);
        waitFor("payment step 4", () -> current() instanceof PaymentStep4Fragment);
    }

    /** An upload that fails, then a user with a photo keeping it for a new subscription. */
    @Test
    public void photoUploadFailsOrExistingPhotoKept() throws Exception {
        MainActivity a = openBasket(line("201", 1, true));
        validate();
        File gone = photo(a, "gone.jpg");
        // The picked file is deleted before the confirm click, so the upload fails with "Upload
        // unsucessfully" and the profile gets no picture.
        pickFromGallery(a, R.id.conservePhotoText, gone);
        assertTrue(gone.delete());
        view(R.id.conservePhotoText).performClick();
        waitForText("Upload unsucessfully");
        assertFalse(view(R.id.activity_root_progress).isShown());
        assertFalse(LoginHelper.hasProfilPicture());
        // This time the picker is reached through the take-photo opener, and the kept file
        // uploads.
        pickFromGallery(a, R.id.takePhotoText, photo(a, "kept.jpg"));
        view(R.id.conservePhotoText).performClick();
        waitFor("profile picture", () -> LoginHelper.hasProfilPicture() && view(R.id.panier_button).isShown());
        String picture = LoginHelper.getConnectedUser().getUserPictureUrl();
        // another subscription: the photo on file is offered and kept as it is
        new PanierItemDaoImpl(a).save(line("201", 1, true));
        // The basket is reopened as openBasket does, so validate reaches the photo check again,
        // now offering the photo on file.
        a.replaceFragment(PanierFragment.newInstance(), true);
        waitFor("basket", () -> current() instanceof PanierFragment);
        validate();
        waitForText(string(R.string.verification_photo_label_confirm));
        view(R.id.conservePhotoText).performClick();
        waitFor("basket", () -> view(R.id.panier_button).isShown());
        assertEquals(picture, LoginHelper.getConnectedUser().getUserPictureUrl());
        for (PanierItem item : new PanierItemDaoImpl(a).getAll()) assertFalse(item.isPhotoMandatory());
    }

    // ------------------------------------------------------------------ helpers

    private Fragment current() {
        // The fragment in the activity's content frame, which is how each test tells which screen
        // is showing.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /** Signs in through the login screen, loads the catalogue, puts the lines in the basket and opens it. */
    private MainActivity openBasket(PanierItem... lines) throws Exception {
        logInNewAccount("secret12");
        MainActivity a = controller.get();
        // blockingFirst waits for the catalogue to load before any line is saved or the basket
        // opened.
        new ProductRepositoryImpl(a).getProducts().blockingFirst();
        for (PanierItem line : lines) new PanierItemDaoImpl(a).save(line);
        a.replaceFragment(PanierFragment.newInstance(), true);
        waitFor("basket", () -> current() instanceof PanierFragment);
        return a;
    }

    /**
     * A card kept by an earlier paid order (the tunnel's save-card choice), a new basket line, and
     * the basket validated with card saving on (FeaturesHelper's flag, set nowhere: off).
     */
    private MainActivity basketWithSavedCard() throws Exception {
        MainActivity a = openBasket(line("101", 1, false));
        // Payments succeed for this first order, and the true passed to openPaymentFromPanier is
        // the save-card choice, so the paid order leaves a card saved.
        StandInServer.setPaymentsSucceed(true);
        RedirectionTickethelper.openPaymentFromPanier(a, new PanierItemDaoImpl(a).getAll(), true);
        waitFor("payment step 4", () -> current() instanceof PaymentStep4Fragment);
        payOnPage("");
        waitFor("home", () -> current() instanceof HomeFragmentHolder);
        new PanierItemDaoImpl(a).save(line("102", 1, false));
        a.replaceFragment(PanierFragment.newInstance(), true);
        waitFor("basket", () -> current() instanceof PanierFragment);
        // The flag is on only while validating; the saved-card screen reached by then stays after
        // the flag is cleared.
        flag("bankCardSavingEnabled", true);
        try {
            validate();
            waitFor("saved cards", () -> current() instanceof PanierPaymentWithCardFragment);
        } finally {
            flag("bankCardSavingEnabled", null);
        }
        // The saved card is listed with its number shown as 4970XXXX.
        waitForText("4970XXXX");
        assertFalse(view(R.id.bank_info_button).isEnabled());
        return a;
    }

    private static PanierItem line(String shopItemId, int quantity, boolean photo) {
        // The quantity goes in as a string, the field read back later through getShopItemMaxBuy.
        return new PanierItem(shopItemId, null, String.valueOf(quantity), null, photo);
    }

    private void validate() {
        click(R.id.inscription_cgv);
        click(R.id.panier_button);
    }

    private void chooseZone() {
        Spinner zone = find(view(R.id.cart_items_recycle_view), Spinner.class);
        // Selects the spinner's second entry, then waits until the choice has turned step 1's
        // button on.
        zone.setSelection(1);
        waitFor("zone chosen", () -> view(R.id.button).isEnabled());
    }

    /** One of FeaturesHelper's flags, which the app sets nowhere (null: the default). */
    private static void flag(String name, Boolean on) throws Exception {
        // The field is static, hence the null target passed to set.
        Field f = FeaturesHelper.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, on);
    }

    private View row(int position, int id) {
        // Rows are read from laid-out view holders, and findViewHolderForAdapterPosition gives
        // null for a row not laid out, which is why the class asks for a tall screen.
        RecyclerView list = view(R.id.shop_item_recycle_view);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order: the root itself first, then each child's subtree; null when
        // nothing in the tree is of the type.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static File photo(Context context, String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 × 30 JPEG at quality 90, written to the cache directory under the given name;
            // the stream is closed before the file is returned.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The photo sheet's gallery entry, answered by the system picker with this file. */
    private void pickFromGallery(MainActivity a, int opener, File file) {
        view(opener).performClick();
        sheet(R.id.tv_select_photo);
        // The next started-for-result intent is the picker the app opened; it is answered
        // RESULT_OK with the file's URI as its data.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private void sheet(int entry) {
        // The latest dialog is the bottom sheet the opener showed; picking an entry must close it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(entry).performClick();
        idle();
        assertFalse(sheet.isShowing());
    }

    /**
     * Step 4's payment page as a browser shows it (with "?cancel": its cancel link): the browser
     * follows the redirect and the WebView's client sees the address it lands on.
     */
    private String payOnPage(String action) throws Exception {
        WebView web = view(R.id.payment_webview);
        waitFor("payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        // The action is appended to the page address; the bare address is returned so a test can
        // come back to it.
        browseTo(page + action);
        return page;
    }

    private void browseTo(String url) throws Exception {
        WebView web = view(R.id.payment_webview);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // OkHttp follows redirects by default, so r.request() is the last request made, and
            // its URL is where a browser would end. That address is given to the WebView's client,
            // and idle lets the app react.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, r.request().url().toString());
        }
        idle();
    }
}
