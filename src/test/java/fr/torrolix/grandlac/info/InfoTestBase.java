package fr.torrolix.grandlac.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;

import java.lang.reflect.Field;
import java.time.Duration;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.NetworkUtils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the info-page and drawer tests share: logging in, the drawer, the shown screen, going offline. */
public abstract class InfoTestBase extends AppTestBase {

    /** Logs a new account in through the login screen and waits for the home; answers its e-mail. */
    protected String logIn() {
        return logInNewAccount("secret1");
    }

    protected Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    protected void waitForScreen(Class<?> screen) {
        waitFor(screen.getSimpleName(), () -> screen.isInstance(shown()));
    }

    /** Taps the toolbar's menu button, lets the drawer slide open, taps the entry and lets it close. */
    protected void openFromDrawer(int entryId) {
        Toolbar toolbar = view(R.id.toolbar_for_tickets);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        DrawerLayout drawer = view(R.id.drawer_layout);
        slide(drawer);
        assertTrue("the drawer opens", drawer.isDrawerOpen(Gravity.START));
        click(entryId);
        slide(drawer);
        assertFalse("the drawer closes", drawer.isDrawerOpen(Gravity.START));
    }

    /** The slide's frames, which a device's renderer drives. */
    private static void slide(DrawerLayout drawer) {
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    protected String title() {
        TextView title = view(R.id.activity_toolbar_text);
        return title.isShown() ? title.getText().toString() : null;
    }

    protected boolean backArrowShown() {
        return view(R.id.header_picto_back).getVisibility() == View.VISIBLE;
    }

    /** The HTML last handed to the page's WebView, once it has been. */
    protected String page(int webViewId) {
        waitFor("the page", () -> shadowOf((WebView) view(webViewId)).getLastLoadDataWithBaseURL() != null);
        return shadowOf((WebView) view(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    /** Offline: no active network for the app's NetworkUtils; online: back to the device's own state. */
    protected static void setOnline(boolean online) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) shadowOf(cm).setActiveNetworkInfo(null);
        Field instance = NetworkUtils.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, online ? null : new NetworkUtils(cm));
    }

    @After
    public void backOnline() throws Exception {
        setOnline(true);
    }
}
