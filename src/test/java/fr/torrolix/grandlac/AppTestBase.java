package fr.torrolix.grandlac;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import fr.torrolix.grandlac.account.AccountSteps;
import fr.torrolix.grandlac.mvp.main.MainActivity;
import fr.torrolix.standin.StandInServer;
import fr.torrolix.ticketvirtuelle.library.database.DatabaseHelper;
import fr.torrolix.ticketvirtuelle.library.database.Ticket15ToMigrate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server (one per test JVM, the app pointed at it through the
 * standin.url setting), the host's part a device does before an activity starts, and helpers that
 * act on the screen as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static StandInServer server;
    private static final AtomicInteger counter = new AtomicInteger();
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("standin.url", "http://localhost:" + server.getPort());
        }
    }

    @Before
    public void hostPart() throws Exception {
        // Singletons of the library outlive the test's Application: a device starts each process anew.
        reset(DatabaseHelper.class, "instance");
        reset(Ticket15ToMigrate.class, "instance");
        // The support library's snackbar manager is process-wide too: a snackbar of an earlier test
        // whose timeout went with that test's looper would still count as shown.
        reset(Class.forName("android.support.design.widget.SnackbarManager"), "snackbarManager");
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        StandInServer.setPaymentsSucceed(false);
        androidVm();
    }

    /** The device's part: jjwt takes its Base64 codec from the VM's name (android.util.Base64 on Dalvik). */
    static void androidVm() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("io.jsonwebtoken.impl.TextCodec", true, AppTestBase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    @After
    public void closeActivity() {
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** An e-mail no other test uses on this server. */
    protected static String uniqueEmail() {
        return "user" + System.nanoTime() + "." + counter.incrementAndGet() + "@example.com";
    }

    /** An account the sign-in service knows, as if made earlier on this device; signed out again. */
    protected static void createAccount(String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        idle();
        auth.signOut();
    }

    /** A new account signed in through the login screen, on its wallet home; its e-mail. */
    protected String logInNewAccount(String password) {
        String email = uniqueEmail();
        createAccount(email, password);
        AccountSteps.logIn(startMain(), email, password);
        return email;
    }

    protected MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, letting io threads work, until the condition holds (10 s at most). */
    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what + "; the screen shows: " + screenTexts());
    }

    protected void waitForText(String text) {
        waitFor("\"" + text + "\"", () -> screenTexts().stream().anyMatch(t -> t.contains(text)));
    }

    protected static String string(int id, Object... args) {
        return App.getContext().getString(id, args);
    }

    /** The shown texts of the activity's window and of the dialog on top, if any. */
    protected List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        if (controller != null) collect(controller.get().getWindow().getDecorView(), texts);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) texts.add(toast);
        return texts;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence e = ((TextView) v).getError();
            if (t != null && t.length() > 0) out.add(t.toString());
            if (e != null) out.add(e.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    protected <T extends View> T view(int id) {
        View v = controller.get().findViewById(id);
        if (v == null) fail("no view " + App.getContext().getResources().getResourceEntryName(id) + " on screen");
        @SuppressWarnings("unchecked") T t = (T) v;
        return t;
    }

    protected void type(int id, String text) {
        TextView field = view(id);
        field.requestFocus();
        field.setText(text);
        idle();
    }

    protected void click(int id) {
        View v = view(id);
        v.performClick();
        idle();
    }
}
