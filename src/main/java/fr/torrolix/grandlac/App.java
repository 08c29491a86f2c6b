/*
 * Application subclass that, on start, keeps itself for the static getters, plants a debug Timber
 * tree, builds the Dagger repository component and registers one lifecycle handler. Token refresh
 * is held back by a synchronized counter: each lockToken should be paired with an unLockToken, and
 * isTokenUnlocked is true only while the count is zero. Typefaces are created from assets when
 * first asked for and then reused.
 */
package fr.torrolix.grandlac;

import android.content.Context;
import android.graphics.Typeface;

import fr.torrolix.grandlac.di.DaggerRepositoryComponent;
import fr.torrolix.grandlac.di.RepositoryComponent;
import fr.torrolix.grandlac.di.RepositoryModule;
import fr.torrolix.grandlac.helper.ApplicationLifecycleHandler;
import fr.torrolix.ticketvirtuelle.library.TicketVirtuelLibraryApplication;

import timber.log.Timber;

/**
 * The application: static access to itself, the shared Dagger component, the token-refresh lock
 * and the app's typefaces (loaded from assets on first use).
 */
public class App extends TicketVirtuelLibraryApplication {

    private static App instance;

    public static RepositoryComponent repositoryComponent;

    /**
     * Number of screens that asked to hold the token refresh back; screens overlap, so a counter.
     */
    private static int tokenLocks = 0;

    private Typeface signikaRegular, signikaLight, signikaBold, latoRegular, latoBold, latoBlack;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static getters return null until this line has run.
        instance = this;
        // Planted once per process (tests build the application again for each test).
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // The module gets this application; repositoryComponent stays null until onCreate gets
        // here.
        repositoryComponent = DaggerRepositoryComponent.builder()
                .repositoryModule(new RepositoryModule(this))
                .build();
        ApplicationLifecycleHandler handler = new ApplicationLifecycleHandler();
        // One handler instance receives both the activity lifecycle calls and the component calls
        // (configuration changes, low memory).
        registerActivityLifecycleCallbacks(handler);
        registerComponentCallbacks(handler);
    }

    public static Context getContext() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    public static App getScoopInstance() {
        return instance;
    }

    public static synchronized void lockToken() {
        tokenLocks++;
    }

    public static synchronized void unLockToken() {
        // Extra unlocks are ignored, so the count never drops below zero: lock, unlock, unlock
        // leaves 0, and one later lock makes it 1.
        if (tokenLocks > 0) tokenLocks--;
    }

    public static synchronized boolean isTokenUnlocked() {
        return tokenLocks == 0;
    }

    /**
     * Creates a new Typeface from assets/fonts/<name> on each call; the getters below keep the
     * result.
     */
    private Typeface font(String name) {
        return Typeface.createFromAsset(getAssets(), "fonts/" + name);
    }

    public Typeface getSignikaRegularFont() {
        // Loaded on the first call only; later calls return the kept instance.
        if (signikaRegular == null) signikaRegular = font("Signika-Regular.ttf");
        return signikaRegular;
    }

    public Typeface getSignikaLightFont() {
        if (signikaLight == null) signikaLight = font("Signika-Light.ttf");
        return signikaLight;
    }

    public Typeface getSignikaBoldFont() {
        if (signikaBold == null) signikaBold = font("Signika-Bold.ttf");
        return signikaBold;
    }

    public Typeface getLatoRegularFont() {
        if (latoRegular == null) latoRegular = font("Lato-Regular.ttf");
        return latoRegular;
    }

    public Typeface getLatoBoldFont() {
        if (latoBold == null) latoBold = font("Lato-Bold.ttf");
        return latoBold;
    }

    public Typeface getLatoBlackFont() {
        if (latoBlack == null) latoBlack = font("Lato-Black.ttf");
        return latoBlack;
    }
}
