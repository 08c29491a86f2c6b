/*
 * Starts the app unlogged, then taps each drawer entry in turn and waits for the screen it should
 * open, with entries that need an account expected to land on the login screen. For every screen
 * it checks that the toolbar title equals the screen's title. For screens that have a drawer menu
 * item, it checks that exactly the tapped entry is shown selected.
 */
package fr.torrolix.grandlac.info;

import android.view.View;

import org.junit.Test;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.mvp.actualite.ActualiteFragment;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.cgv.CGVFragment;
import fr.torrolix.grandlac.mvp.connexion.ConnexionFragment;
import fr.torrolix.grandlac.mvp.contact.ContactFragment;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;

import static org.junit.Assert.assertEquals;

/** The drawer on a fresh install: each entry opens its screen (the login screen where one is needed). */
public class DrawerTest extends InfoTestBase {

    @Test
    public void freshInstallEachEntryOpensItsScreen() {
        startMain();
        waitForScreen(ConnexionFragment.class);
        // Pairs of a drawer view id and the screen class it should open.
        Object[][] entries = {
                {R.id.navigationItemNews, ActualiteFragment.class},
                {R.id.navigationItemHome, HomeFragmentHolder.class},
                {R.id.navigationItemContact, ContactFragment.class},
                {R.id.navigationItemShop, ConnexionFragment.class},
                {R.id.navigationItemCgv, CGVFragment.class},
                {R.id.navigation_drawer_tickets_profil, ConnexionFragment.class},
                {R.id.navigationDrawerSubItemDocument, ConnexionFragment.class},
                {R.id.navigation_drawer_tickets_last_purchases, ConnexionFragment.class},
        };
        for (Object[] entry : entries) {
            openFromDrawer((Integer) entry[0]);
            waitForScreen((Class<?>) entry[1]);
            // shown() is cast to BaseFragment, so every expected class must extend it to reach
            // getTitle and getMenuItem.
            BaseFragment<?, ?, ?> screen = (BaseFragment<?, ?, ?>) shown();
            assertEquals(string(screen.getTitle()), title());
            // The news screen loads its text after opening, so the loop waits for it before the
            // next tap.
            if (screen instanceof ActualiteFragment) waitForText(string(R.string.news_text));
            // Screens without a menu item, such as the login screen, skip the highlight check.
            if (screen.getMenuItem() == null) continue;
            for (NavigationDrawerItem item : NavigationDrawerItem.values()) {
                View v = controller.get().findViewById(item.getViewId());
                // A drawer view must be selected exactly when its id is the entry just tapped;
                // items whose view is missing from this layout are skipped.
                if (v != null) assertEquals(item + " selected", item.getViewId().equals(entry[0]), v.isSelected());
            }
        }
    }
}
