/*
 * Drives the app end to end under Robolectric, starting from a fresh login. Each wallet test buys
 * tickets through the same REST API the app uses, validates or expires them on the server side,
 * refreshes the home screen, and checks the tabs, dialogs, valid-ticket page and scan screen the
 * app then shows. Between steps the tests wait on screen text, because network replies arrive on
 * other threads. Reflection reaches private state: the refresh listener, the scan screen's camera,
 * and the server's stored validations. Helpers that call the API read the user id and token from
 * LoginHelper, so they need login() first.
 */
package fr.torrolix.grandlac.wallet;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.TicketsViewPageradapter;
import fr.torrolix.grandlac.callback.OpenNewValidTicketDetails;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.TimeHelper;
import fr.torrolix.grandlac.mvp.main.MainActivity;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment;
import fr.torrolix.grandlac.mvp.qrvalidation.QRValidationFragment;
import fr.torrolix.grandlac.mvp.qrvalidation.qrmlkit.BarcodeScanningProcessor;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductMyTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.TorrolixTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.bodyparams.ValidateTicketPrams;
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.PlaceOrderOdBody;
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.WalletItem;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestApiService;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestRetrofitClient;
import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet: home tabs, validation, the valid ticket's page and the QR scan, from the login screen on. */
public class WalletTest extends AppTestBase {

    /**
     * Title shown on the home rows for the tickets bought with items 101 and 102. Rows are found
     * by matching this exact text.
     */
    private static final String TICKET = "Voyage unitaire";
    /**
     * Filled by the media-info provider that login() installs, one entry per sound source the app
     * prepares. This lets a test assert exactly which sounds were played.
     */
    private List<DataSource> sounds;

    // ------------------------------------------------------------------ jobs

    @Test
    public void homeListsTheWalletAndPullToRefreshReloadsIt() throws Exception {
        login();
        // Before any purchase the title appears in no tab.
        assertFalse(screenTexts().contains(TICKET));
        buy("102");
        punch();
        // The first validation now ended an hour ago, so the next punch leaves one ticket in each
        // of the remaining, valid and expired tabs.
        expireValidations();
        punch();
        pullToRefresh();
        waitFor("the three tabs", () -> row(R.id.rv_ticket_remain, TICKET) != null
                && row(R.id.rv_ticket_valid, TICKET) != null && row(R.id.rv_ticket_expire, TICKET) != null);
        // The validations-left count drops by one per punch: the tests see 9 after one validation
        // and 8 here after two.
        assertTrue(screenTexts().contains("8"));
    }

    @Test
    public void validatingATicketShowsItValidWithMessageAndSound() throws Exception {
        login();
        buy("102");
        pullToRefresh();
        waitForText(TICKET);
        tapRow(R.id.rv_ticket_remain, TICKET);
        waitForText(string(R.string.common_alert_validate_ticket));
        ShadowChoreographer.setPaused(true); // frames (and the clock) go at the pace of the loop below
        confirm();
        // Up to 300 frames of 16 ms, about 4.8 s of simulated clock. The 20 ms real sleep gives
        // the network threads time to deliver. The loop stops as soon as the success text shows.
        for (int i = 0; i < 300 && !screenTexts().contains(string(R.string.succes_validate_ticket)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(20);
        }
        assertTrue(screenTexts().contains(string(R.string.succes_validate_ticket)));
        // Exactly one sound was prepared, the app's raw ibeacon resource addressed by package name
        // and resource id.
        assertEquals(Collections.singletonList(DataSource.toDataSource("android.resource://" + App.getContext().getPackageName() + "/" + R.raw.ibeacon)), sounds);
        // Frames run on their own again, so later idles and waits advance normally.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        waitFor("the valid ticket's page", () -> has(R.id.btn_qrcode));
        back();
        waitForText(string(R.string.home_validate_tickets_label_validationnb2));
        // One validation on a fresh purchase leaves 9, and the empty-valid-tab placeholder is
        // gone.
        assertTrue(screenTexts().contains("9"));
        assertFalse(screenTexts().contains(string(R.string.home_no_ticket_valid)));
    }

    @Test
    public void validTicketPageShowsProgressCountdownAndSignedQrCode() throws Exception {
        login();
        buy("201");
        punch();
        buy("102");
        // The id the server reports for the validated 102 ticket. It is later expected both in the
        // QR page's text and in the token's ticketId claim.
        String ticketId = punch();
        pullToRefresh();
        waitForText(string(R.string.home_validate_tickets_label_validationnb2));
        tapRow(R.id.rv_ticket_valid, "Abonnement mensuel"); // 30 days: its span in ms is past Int.MAX_VALUE
        waitFor("the valid ticket's page", () -> has(R.id.btn_qrcode));
        ProgressBar progress = view(R.id.progressBar);
        // The maximum is the span in seconds: 30 × 24 × 3600 = 2,592,000 fits an int, while the
        // same span in ms (2,592,000,000) would not.
        assertEquals(30 * 24 * 3600, progress.getMax());
        // Progress counts the seconds since the ticket was punched, so just after the punch it is
        // under a minute.
        assertTrue(progress.getProgress() >= 0 && progress.getProgress() < 60);
        back();
        waitFor("the home's valid tab", () -> row(R.id.rv_ticket_valid, TICKET) != null);
        tapRow(R.id.rv_ticket_valid, TICKET);
        waitFor("the valid ticket's page", () -> has(R.id.btn_qrcode));
        progress = view(R.id.progressBar);
        // The single-trip ticket spans one hour, 3600 s.
        assertEquals(3600, progress.getMax());
        assertTrue(progress.getProgress() >= 0 && progress.getProgress() < 60);
        // Minutes-and-seconds text such as 4min57s, read right after the punch.
        assertTrue(((TextView) view(R.id.text_view_last_validation_day_number)).getText().toString().matches("4min\\d+s"));
        // Kept in whole seconds so it compares at the same precision as the token's issued-at
        // claim.
        long before = System.currentTimeMillis() / 1000;
        click(R.id.btn_qrcode);
        waitFor("the QR code", () -> has(R.id.im_qr_code) && qr() != null);
        assertTrue(screenTexts().contains(ticketId));
        // The QR image decodes to a signed JWT. parseClaimsJws checks its HMAC signature against
        // this key and throws if it does not match.
        Claims claims = Jwts.parser().setSigningKey("JWT_SIGNING_KEY_PLACEHOLDER".getBytes("UTF-8"))
                .parseClaimsJws(decode(qr())).getBody();
        assertEquals(ticketId, claims.get("ticketId"));
        // Issued no earlier than the tap, so the token is signed when the QR code is shown, not
        // ahead of time.
        assertTrue(claims.getIssuedAt().getTime() / 1000 >= before);
        Bitmap first = qr();
        // Polls up to 15 s, idling every 50 ms, until the image view holds a different Bitmap
        // object. This is a reference comparison, not a pixel comparison.
        for (long end = System.currentTimeMillis() + 15000; qr() == first && System.currentTimeMillis() < end; Thread.sleep(50)) idle();
        assertTrue("the QR code is signed anew on its 10 s timer", qr() != first);
    }

    @Test
    public void scannedQrCodeValidatesTheTicketAndAnInvalidCodeResumesScanning() throws Exception {
        login();
        buy("102");
        pullToRefresh();
        waitForText(TICKET);
        // Without the camera permission the scan screen cannot open its camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Opens the scan screen directly, with arguments built from the first stored ticket group
        // of network 157 that the earlier refresh saved to the database.
        controller.get().replaceFragment(QRValidationFragment.newInstance(), QRValidationFragment.getArguments(
                new ProductMyTicketsDaoImpl(App.getContext()).getAll("157").get(0).getMyTickets()), false);
        waitFor("the scan screen", () -> current() instanceof QRValidationFragment);
        // the detector fails on a frame: nothing is validated, the scan goes on
        ((BarcodeScanningProcessor.BarCodeListener) current()).onFailure(new IllegalStateException("frame"));
        // About 1.5 s of idling gives any reaction to the failure time to run before the screen is
        // checked.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) idle();
        assertTrue(current() instanceof QRValidationFragment);
        // The camera is two private fields deep: the fragment's camera source, then its camera.
        Camera camera = field(field(current(), "cameraSource"), "camera");
        // A frame encoding a code the app does not accept must raise the invalid-code dialog.
        shadowOf(camera).invokePreviewCallback(frame(camera, "GL-BUS-99"));
        waitForText(string(R.string.common_alert_qrcode__invalid));
        confirm();
        // Once the dialog is confirmed, scanning has resumed, so this accepted code validates the
        // ticket. Its page then shows the line it was validated on.
        shadowOf(camera).invokePreviewCallback(frame(camera, "GL-BUS-01"));
        waitForText(string(R.string.home_validate_tickets_label_validationnb2));
        tapRow(R.id.rv_ticket_valid, TICKET);
        waitForText("Bus 01");
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void secondValidationWithinThreeMinutesAsksAgain() throws Exception {
        login();
        buy("102");
        punch();
        pullToRefresh();
        waitForText(string(R.string.home_validate_tickets_label_validationnb2));
        // Taps the validate button inside the valid row rather than the row itself. Because the
        // ticket was punched moments ago, the app first asks to confirm a second validation, then
        // shows the usual confirmation.
        row(R.id.rv_ticket_valid, TICKET).findViewById(R.id.btn_valid_ticket).performClick();
        waitForText(string(R.string.common_alert_secondvalidation));
        confirm();
        waitForText(string(R.string.common_alert_validate_ticket));
        confirm();
        waitFor("the valid ticket's page", () -> has(R.id.btn_qrcode));
        back();
        // Two validations, the punch and this one, leave 8.
        waitFor("8 validations left", () -> screenTexts().contains("8"));
    }

    @Test
    public void serverErrorsShowTheirDialogsAndABadTokenSignsOut() throws Exception {
        login();
        buy("101");
        pullToRefresh();
        waitForText(TICKET);
        punch(); // used elsewhere: the server no longer has it
        tapRow(R.id.rv_ticket_remain, TICKET);
        waitForText(string(R.string.common_alert_validate_ticket));
        confirm();
        // The server refuses the ticket it already validated, and the app shows its invalid-ticket
        // dialog.
        waitForText(string(R.string.ticket_invalide));
        confirm();
        api().SignOutUser(LoginHelper.getUserID(), LoginHelper.getUserToken()).execute(); // the session ends elsewhere
        tapRow(R.id.rv_ticket_remain, TICKET);
        waitForText(string(R.string.common_alert_validate_ticket));
        confirm();
        // With the session ended on the server, the next validation fails on the token. Confirming
        // the dialog returns to the login screen and clears the step-2 login state.
        waitForText(string(R.string.common_error_token_invalide));
        confirm();
        waitFor("the login screen", () -> has(R.id.button_connexion));
        assertFalse(LoginHelper.isConnectedStep2(App.getContext()));
    }

    @Test
    public void unreachableServerShowsTheWalletFromTheDatabase() throws Exception {
        login();
        buy("102");
        punch();
        pullToRefresh();
        waitFor("9 validations left", () -> screenTexts().contains("9"));
        // Tears the activity down so the next start loads the wallet anew.
        controller.pause().stop().destroy();
        String url = System.getProperty("standin.url");
        // Port 0 makes the socket bind a free port. The socket is closed when the block ends, so
        // nothing listens there and connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("standin.url", "http://localhost:" + closed.getLocalPort());
        }
        try {
            startMain();
            waitForText(string(R.string.home_validate_tickets_label_validationnb2));
            waitForText(TICKET);
            // With the server unreachable, the 9 can only come from the local database written by
            // the earlier refresh.
            assertTrue(screenTexts().contains("9"));
        } finally {
            // Restored whatever happens, so later tests reach the server again.
            System.setProperty("standin.url", url);
        }
    }

    @Test
    public void expiredTicketShowsTheExpiredPanelLeadingToTheShop() throws Exception {
        login();
        buy("102");
        punch();
        expireValidations();
        pullToRefresh();
        waitFor("the expired ticket", () -> row(R.id.rv_ticket_expire, TICKET) != null);
        tapRow(R.id.rv_ticket_expire, TICKET);
        // The panel must be both present and actually shown.
        waitFor("the expired panel", () -> has(R.id.constraint_layout_expired) && view(R.id.constraint_layout_expired).isShown());
        assertEquals(TICKET, ((TextView) view(R.id.text_view_expired_ticket_title)).getText().toString());
        // Tapping the expired panel leads to the product list.
        click(R.id.constraint_layout_expired);
        waitFor("the shop", () -> current() instanceof ProductFragment);
    }

    /** The valid tickets' pager as HomeFragment builds it: an ended ticket gets no page, each page opens its own ticket. */
    @Test
    public void ticketPagerLeavesOutEndedTicketsAndEachPageOpensItsOwn() throws Exception {
        MainActivity a = startMain();
        // Times in ms. A runs an hour on either side of now, B ended three days ago, and C started
        // six days ago and ends tomorrow.
        long now = System.currentTimeMillis(), hour = 3600000L, day = 24 * hour;
        ArrayList<TorrolixTicket> tickets = new ArrayList<>();
        tickets.add(ticket("A", now - hour, now + hour));
        tickets.add(ticket("B", now - 5 * day, now - 3 * day));
        tickets.add(ticket("C", now - 6 * day, now + day));
        // Stored first so the final check can see B removed from the database.
        for (TorrolixTicket t : tickets) new TorrolixTicketsDaoImpl(a).save(t);
        ViewPager pager = new ViewPager(a);
        ((ViewGroup) a.findViewById(android.R.id.content)).addView(pager, 800, 800);
        pager.setAdapter(new TicketsViewPageradapter(a, tickets));
        // Two pages each side of the current one, so every remaining page exists as a child for
        // the loop to visit.
        pager.setOffscreenPageLimit(2);
        idle();
        // Registers this test so onOpen collects the event each page click posts.
        EventBus.getDefault().register(this);
        try {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                String title = ((TextView) page.findViewById(R.id.viewholder_my_ticket_title)).getText().toString();
                assertNotEquals("B", title);
                if (title.isEmpty()) continue; // the page past the end that the pager still builds, with no ticket
                page.performClick();
                // ticket() gives each ticket a title equal to its id, so the last event must carry
                // the ticket whose id matches the page title.
                assertEquals(title, opened.get(opened.size() - 1).getTicketId());
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Only A and C open a page.
        assertEquals(2, opened.size());
        assertTrue(new TorrolixTicketsDaoImpl(a).getAll().stream().noneMatch(t -> "B".equals(t.getTicketId())));
    }

    /**
     * Tickets from the open events, in the order onOpen received them.
     */
    private final List<TorrolixTicket> opened = new ArrayList<>();

    /**
     * EventBus calls this with the default posting mode, on the thread that posts, so performClick
     * has added the entry by the time it returns.
     */
    @Subscribe
    public void onOpen(OpenNewValidTicketDetails event) {
        opened.add(event.getmTicket());
    }

    // ------------------------------------------------------------------ helpers

    /** A ticket as the server sends it, titled with its id. */
    private static TorrolixTicket ticket(String id, long start, long end) {
        // Dates formatted with the app's ISO pattern, matching what the app parses.
        SimpleDateFormat iso = new SimpleDateFormat(TimeHelper.FORMAT_ISO_DATE, Locale.FRENCH);
        // Gson reads leniently here, so unquoted keys and single-quoted strings parse.
        return new Gson().fromJson("{ticketId:'" + id + "',mTitleOfTicket:'" + id + "',productId:0,timezone:'Europe/Paris',"
                + "ticketInfo:{startDate:'" + iso.format(new Date(start)) + "',endDate:'" + iso.format(new Date(end)) + "'}}", TorrolixTicket.class);
    }

    private void login() {
        // The provider must be in place before any media player prepares a sound, or that sound
        // goes unrecorded.
        sounds = playSounds();
        logInNewAccount("secret12");
        // A new account's home shows the no-remaining-ticket text once it has loaded.
        waitForText(string(R.string.home_no_ticket_remaining));
    }

    private static RestApiService api() {
        // Client for the configured ticket service URL, the same one the app calls.
        return RestRetrofitClient.INSTANCE.getApiService(App.getContext(), ConfigurationHelper.getVirtuelTicketURL());
    }

    /** A free order (100 % promo code) as the promo-code screen places it. */
    private static void buy(String shopItemId) {
        // blockingFirst waits for the order reply, so the ticket exists on the server when this
        // returns.
        api().placeOrderOd(new PlaceOrderOdBody(LoginHelper.getUserID(), LoginHelper.getUserToken(),
                Collections.singletonList(new WalletItem(shopItemId, "1")), 0, "GRATUIT")).blockingFirst();
    }

    /** Validates the first ticket to use elsewhere (as another device of the user would); its id. */
    private static String punch() throws Exception {
        // The first to-use ticket of network 157 in the server's wallet.
        String id = api().getWallet(LoginHelper.getUserToken(), "to_use").execute().body().getResponse()
                .getWallets().get("to_use").get("157").get(0).getTicketId();
        // The three trailing parameters stay null. The returned id is the one the server reports
        // as validated.
        return api().getMyValidTicket(new ValidateTicketPrams(LoginHelper.getUserID(), LoginHelper.getUserToken(), id, null, null, null))
                .execute().body().getResponse().getUser().getTorrolixTicket().getTicketId();
    }

    /** The stand-in's validations of this user ended an hour ago. */
    private static void expireValidations() throws Exception {
        // Times in seconds: start is set 7200 s ago and end 3600 s ago, so each validation lasted
        // an hour and ended an hour ago.
        long now = System.currentTimeMillis() / 1000;
        // The server's per-user data, reached by reflection and keyed by user token.
        Map<String, ?> profiles = field(field(server, "state"), "profilesByToken");
        for (Object validation : (List<?>) field(profiles.get(LoginHelper.getUserToken()), "validations")) {
            for (String f : new String[]{"start", "end"}) {
                Field field = validation.getClass().getDeclaredField(f);
                field.setAccessible(true);
                // setLong requires the start and end fields to be of type long.
                field.setLong(validation, now - ("start".equals(f) ? 7200 : 3600));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses. It throws
        // NoSuchFieldException when the name is absent.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The device's part: the media player knows the app's sounds; returns what was played. */
    private static List<DataSource> playSounds() {
        List<DataSource> played = new ArrayList<>();
        // Called for each data source a media player prepares. The recorded source is answered
        // with a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        return played;
    }

    /** A preview frame (NV21) of the camera showing the QR code of text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is scaled to the full preview size.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by interleaved chroma at half resolution, 1.5
        // bytes per pixel. For 640×480 that is 307,200 + 153,600 = 460,800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame is grey-scale. The loop below overwrites only luma:
        // 0 for dark modules, 255 for light.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) nv21[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
        }
        return nv21;
    }

    private Bitmap qr() {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view(R.id.im_qr_code)).getDrawable();
        // Null until a QR image has been set. The waits check for that.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, so it skips searching for
        // it in a scene.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(),
                bitmap.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    private void pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = view(R.id.refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) field(layout, "mListener")).onRefresh();
        idle();
    }

    private Fragment current() {
        // The fragment currently in the main content frame.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    private boolean has(int id) {
        return controller.get().findViewById(id) != null;
    }

    private void back() {
        controller.get().onBackPressed();
        idle();
    }

    /** The row of the list showing text, or null. */
    private View row(int list, String text) {
        // Null when the list is absent or no visible TextView holds exactly the text.
        View v = has(list) ? find(view(list), text) : null;
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private void tapRow(int list, String text) {
        // Throws NullPointerException when no row matches, so callers wait for the row first.
        row(list, text).performClick();
        idle();
    }

    private static View find(View v, String text) {
        // Skips hidden views with their subtrees, so rows of a tab not on screen never match. The
        // search is depth-first and returns the first match.
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the positive button of the dialog on top. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button1 is the positive button of an AlertDialog.
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }
}
