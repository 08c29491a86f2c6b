/*
 * Abstract MVP base activity that shows one screen at a time as a fragment in the base content
 * frame, framed by a toolbar, a side drawer and a profile filter popup. onCreate sets the subclass
 * layout, binds views, sets up the status bar and then either restores or launches the first
 * screen. After each back stack change, initFragments re-reads the top BaseFragment to set the
 * title, the drawer indicator or back button, the header icons and the selected drawer item.
 * Screens change through replaceFragment and RedirectionTickethelper. EventBus events, received
 * between onStart and onStop, either force a redirect to the init screen or open a ticket detail.
 * Rx subscriptions and Retrofit calls are collected and disposed of in onDestroy.
 */
package fr.torrolix.grandlac.mvp.base.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.GoogleApiAvailability;
import com.hannesdorfmann.mosby.mvp.MvpActivity;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.ProfilFilterSelectAdapter;
import fr.torrolix.grandlac.callback.ShowPageDetail;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.config.NavigationDrawerItemInterface;
import fr.torrolix.grandlac.fragments.AbstractMapFragment;
import fr.torrolix.grandlac.fragments.NavigationDrawerFragmentKt;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ApplicationLifeParams;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.helper.RetrofitCallsHandler;
import fr.torrolix.grandlac.listeners.BaseActivityListener;
import fr.torrolix.grandlac.listeners.ProfilChangedListener;
import fr.torrolix.grandlac.listeners.ProfilFilterWindowsListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.presenter.BaseActivityPresenter;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.grandlac.mvp.connexion.ConnexionFragment;
import fr.torrolix.grandlac.mvp.contact.ContactFragment;
import fr.torrolix.grandlac.mvp.detailsticket.DetailsTicketFragment;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.inscription.InscriptionFragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep1Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep2Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep3Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep4Fragment;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment;
import fr.torrolix.grandlac.mvp.profilselect.ProfilSelectFragment;
import fr.torrolix.grandlac.mvp.qrvalidation.QRValidationFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsChangePasswordFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsFragmentKt;
import fr.torrolix.grandlac.mvp.shop.ShopFragment;
import fr.torrolix.grandlac.mvp.validticket.ValidTicketFragment;
import fr.torrolix.grandlac.views.ProfilFilterWindow;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.DeauthorizedUserEvent;
import fr.torrolix.ticketvirtuelle.library.callback.DeviceTimingErrorEvent;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDocumentDao;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rebus.permissionutils.PermissionManager;

import retrofit2.Call;

/**
 * Base activity which interfaces which all activities have to implement.
 *
 */
public abstract class BaseActivity<V extends BaseActivityView, P extends BaseActivityPresenter<V>> extends
        MvpActivity<V, P> implements BaseActivityListener, BaseActivityView, BaseFragment.OnFragmentInteractionListener,
        ConnexionFragment.OnFragmentInteractionListener, InscriptionFragment.OnFragmentInteractionListener,
        ProfilSelectFragment.OnFragmentInteractionListener, ContactFragment.OnFragmentInteractionListener,
        SettingsChangePasswordFragment.OnFragmentInteractionListener,
        DetailsTicketFragment.OnFragmentInteractionListener,
        ValidTicketFragment.OnFragmentInteractionListener, ShopFragment.OnFragmentInteractionListener,
        PaymentStep1Fragment.OnFragmentInteractionListener, PaymentStep2Fragment.OnFragmentInteractionListener,
        PaymentStep3Fragment.OnFragmentInteractionListener,
        PaymentStep4Fragment.OnFragmentInteractionListener,
        QRValidationFragment.OnFragmentInteractionListener, ProfilChangedListener {

    /**
     * Log tag used by onCreate, setFullScreen and restaureFullScreen; other logs use their own
     * tags.
     */
    private static final String TAG = "BaseActivity";

    /**
     * Bound in bindViews. onBackPressed and setDrawerIndicatorEnabled use it without a null check,
     * so every layout returned by getLayoutRessource must contain R.id.drawer_layout.
     */
    DrawerLayout drawerLayout;

    /**
     * Toolbar back button; setDrawerIndicatorEnabled shows it in place of the menu indicator once
     * the back stack is deeper than one entry.
     */
    ImageButton headerPictoBack;

    /**
     * Opens the profile filter popup; visible only while updatePopupWindow decides the profile
     * select controls apply.
     */
    ImageButton headerPictoFilter;

    /**
     * Opens settings when clicked; its visibility follows the top BaseFragment, and its picture is
     * reloaded on every initFragments call.
     */
    ImageView imgUserProfile;

    ImageView imgUserLogout;

    /**
     * Its top margin is pulled up by the status bar height in onCreate when the bar is
     * transparent, so the content draws beneath it.
     */
    FrameLayout mainActivityContainer;

    /**
     * Rebuilt on every initToolbar call; stays null until the first call, so
     * setDrawerIndicatorEnabled checks it before use.
     */
    protected ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Hosts the fragments (R.id.base_content_frame). It is also the default Snackbar anchor and
     * the view used to hide the keyboard.
     */
    FrameLayout mFrameLayout;

    TextView toolbarText;

    protected ProgressBar waitingProgressbar;

    protected View progressbarlayout;

    // Navigation drawer fragment
    protected NavigationDrawerFragmentKt mNavigationDrawerFragment;

    /**
     * Holds every subscription made through subscribe(); disposed of in onDestroy, after which
     * RxJava disposes of anything added at once.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    Toolbar toolbar;

    /**
     * Set in onCreate from the SDK level, then read by the margin, padding and toolbar code.
     */
    private boolean transparentStatusBar = true;

    /**
     * Tracks Retrofit calls registered through addRetrofitCall(s) so that onDestroy can cancel
     * them in one go.
     */
    protected RetrofitCallsHandler retrofitCallsHandler = new RetrofitCallsHandler();

    /**
     * Created lazily by the first updatePopupWindow call that shows the controls, then reused;
     * popupWindow and dismissWindow do nothing while it is null.
     */
    ProfilFilterWindow profilFilterWindow = null;

    // List of all users to display on popup
    private List<User> allUsers = null;

    // Last selected menuItem in the side menu
    private NavigationDrawerItem selectedNavigationDrawerItem = null;

    /**
     * When false, dispatchTouchEvent swallows every touch, so no view receives input.
     */
    boolean touchEnabled = true;

    /**
     * Cached on first use by checkPlayServices.
     */
    GoogleApiAvailability googleApiAvailabilityInstance = null;

    /**
     * True from the moment a device timing error arrives until the time zone dialog reports
     * completion or an error.
     */
    boolean deviceTimingErrorPopupDisplayed = false;

    /**
     * Must run after setContentView. Any id missing from the subclass layout leaves its field
     * null.
     */
    private void bindViews() {
        mainActivityContainer = (FrameLayout) findViewById(R.id.main_activity_container);
        headerPictoBack = (ImageButton) findViewById(R.id.header_picto_back);
        headerPictoFilter = (ImageButton) findViewById(R.id.header_picto_filter);
        toolbarText = (TextView) findViewById(R.id.activity_toolbar_text);
        mFrameLayout = (FrameLayout) findViewById(R.id.base_content_frame);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar_for_tickets);
        imgUserProfile = (ImageView) findViewById(R.id.imgUserProfile);
        imgUserLogout = (ImageView) findViewById(R.id.btn_user_logout);
        waitingProgressbar = (ProgressBar) findViewById(R.id.activity_waiting_progress_bar);
        progressbarlayout = findViewById(R.id.activity_root_progress);
    }

    /**
     * Listeners are attached only to views the layout provides.
     */
    private void initClickListeners() {
        if (headerPictoFilter != null) {
            headerPictoFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows or hides the profile filter popup anchored on the filter icon.
                    popupWindow(v);
                }
            });
        }

        if (headerPictoBack != null) {
            headerPictoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops the top screen, but only when more than one back stack entry exists.
                    toolbarBackButtonClick(v);
                }
            });
        }

        if (imgUserProfile != null) {
            imgUserProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the settings screen from the profile picture
                    RedirectionTickethelper.openFromMenuFragment(getSupportFragmentManager(), BaseActivity.this,
                            SettingsFragmentKt.getInstance(true));
                }
            });
        }

        if (imgUserLogout != null) {
            imgUserLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs out locally and redirects to the init screen.
                    logout();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Play services are checked before the layout is set, so any prompt from
        // GoogleApiAvailability can appear on first launch.
        super.onCreate(savedInstanceState);

        // Check if GoogleApi is enabled
        checkPlayServices();

        // The layout has to be in place before bindViews, otherwise every findViewById returns
        // null.
        setContentView(getLayoutRessource());
        bindViews();
        initClickListeners();

        if (waitingProgressbar != null) {
            waitingProgressbar.setIndeterminate(true);
            waitingProgressbar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.tickets_c3), PorterDuff.Mode.MULTIPLY);
        }
        // The progress overlay stays up until one of the branches at the end of onCreate, or
        // replaceFragment, hides it.
        showProgress();

        Window window = getWindow();
        // Resizes the window for the soft keyboard so that focused fields stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // On Lollipop and later, the translucent flag is cleared and the app draws the system bar
        // background itself with a transparent color, so content runs under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "Fully transparent Status Bar : " + Build.VERSION_CODES.LOLLIPOP + " <= " + Build.VERSION.SDK_INT);
            transparentStatusBar = true;
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
            }
        } else {
            Log.i(TAG, "Trasparent Status Bar not supported before KITKAT : " + Build.VERSION.SDK_INT + " < " + Build.VERSION_CODES.KITKAT);
            // Older devices keep an opaque status bar, so margins and paddings below add no status
            // bar offset.
            transparentStatusBar = false;
        }

        // The third argument is the negative status bar height when the bar is transparent (for
        // example, -72 for a 72 px bar), and 0 otherwise.
        AppUtils.addMargins(mainActivityContainer, null, isStatusBarTransparent() ? -getStatusBarHeight() : 0, 0, 0);

        // Set up the drawer.
        mNavigationDrawerFragment = (NavigationDrawerFragmentKt) getFragmentManager().findFragmentById(R.id.activity_root_navigation_drawer);

        // Resolve Dagger dependencies
        resolveDaggerDependency();

        // Obtain previous selected screen
        if (savedInstanceState != null && savedInstanceState.containsKey("NavigationPosition")) {
            // The key is checked first, so the -1 default is never used here.
            selectedNavigationDrawerItem = NavigationDrawerItem.getNavigationDrawerItemByViewId(savedInstanceState.getInt("NavigationPosition", -1));
        }

        // Each push or pop of a fragment re-syncs the title, drawer and header icons with the new
        // top screen.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // called when a fragment is pushed/popped from the backstack
                        initFragments();
                    }
                });

        // First sync; after a configuration change this already sees the restored fragment.
        initFragments();

        // Reopen the last selected menu item if there is one
        if (selectedNavigationDrawerItem != null) {
            // Recreate last selected fragment in the stack and select the last
            openSelectMenuItem(selectedNavigationDrawerItem);
            // Reopening the remembered drawer item replaces the initial launch, so the overlay is
            // hidden here.
            hideProgress();
        } else if (savedInstanceState != null
                && getSupportFragmentManager().findFragmentById(R.id.base_content_frame) != null) {
            // Keep the restored screen on top
            hideProgress();
        } else {
            // Launch the initial fragment
            launchFragment();
        }
    }

    /**
     * Derives all toolbar and drawer state from the fragment in the content frame. Only a
     * BaseFragment provides the title, icon flags and menu item. Any other fragment, or none,
     * clears the selection and leaves the title null, which hides the toolbar text.
     * mNavigationDrawerFragment must already be found, because it is used unconditionally at the
     * end.
     */
    private void initFragments()
    {
        // Stays null unless the top fragment is a BaseFragment; a null title hides the toolbar
        // text.
        Integer title = null;
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.base_content_frame);

        if (currentFragment != null) {
            if (currentFragment instanceof BaseFragment) {
                BaseFragment baseFragment = (BaseFragment) currentFragment;
                title = baseFragment.getTitle();

                // Should we display back arrow parameter or we just display normal menu
                if (baseFragment.isBackIndicatorDisplayed() || !baseFragment.isProfilSelectControlsShown()) {
                    // A screen that asks for a back arrow, or that hides the profile controls,
                    // never gets the menu indicator, whatever the login state.
                    setDrawerIndicatorEnabled(false);
                } else if (LoginHelper.isConnectedStep2(getApplicationContext())){
                    // The menu indicator is turned on only for a user connected at step 2,
                    // and off otherwise.
                    setDrawerIndicatorEnabled(true);
                } else if (!LoginHelper.isConnectedStep2(getApplicationContext())) {
                    // With the two checks above, this branch covers every user who is not
                    // connected at step 2.
                    setDrawerIndicatorEnabled(false);
                }

                // Should we display profil picture section parameter
                if (baseFragment.isProfilePictureDisplayed()) {
                    // imgUserProfile is used without a null check, so the layout must supply it
                    // whenever a BaseFragment is displayed.
                    imgUserProfile.setVisibility(View.VISIBLE);
                } else {
                    imgUserProfile.setVisibility(View.GONE);
                }

                // Should we display logout button parameter
                if (baseFragment.isLogoutDisplayed()) {
                    imgUserLogout.setVisibility(View.VISIBLE);
                } else {
                    imgUserLogout.setVisibility(View.GONE);
                }

                // Get the selected item in the side menu
                selectedNavigationDrawerItem = baseFragment.getMenuItem();

                // Update popup window
                updatePopupWindow(baseFragment.isProfilSelectControlsShown());
            } else { // Fragment is not a base fragment
                // A non-BaseFragment has no menu item, so the drawer will highlight nothing.
                selectedNavigationDrawerItem = null;
            }
        } else {
            // No fragment displayed
            selectedNavigationDrawerItem = null;
        }

        // Load user profile picture
        if (LoginHelper.getConnectedUser() != null) {
            // Reloaded on every back stack change; DiskCacheStrategy.ALL in loadUserProfilePicture
            // avoids fetching it again each time.
            loadUserProfilePicture(LoginHelper.getConnectedUser().getUserPictureUrl());
        }

        // A resource id is turned into a string here; null hides the text.
        updateToolbarTextOrImage(title);

        // Update drawer
        // Set the options to true if another selection checked disable all other
        mNavigationDrawerFragment.selectItem(selectedNavigationDrawerItem, false);
    }
    /**
     * Layout resource for the subclass; it must contain the ids looked up in bindViews.
     */
    protected abstract int getLayoutRessource();

    /**
     * Defaults to true; subclasses may override it.
     */
    @Override
    public boolean isMapOnTicketActivatedOnShopAndHome() {
        return true;
    }

    /**
     * Empty hook called in onCreate after the drawer fragment is found and before any screen is
     * restored or launched.
     */
    protected void resolveDaggerDependency() {
    }

    @Override
    protected void onResume() {
        // Play services are checked again on every resume, not only at creation.
        super.onResume();

        // Check if GoogleApi is enabled
        checkPlayServices();
    }

    /**
     * makeGooglePlayServicesAvailable lets the Google library prompt the user when Play services
     * are missing or out of date.
     */
    private void checkPlayServices() {
        if (googleApiAvailabilityInstance == null) {
            googleApiAvailabilityInstance = GoogleApiAvailability.getInstance();
        }

        // check for google play (used by google maps)
        if (googleApiAvailabilityInstance != null) {
            googleApiAvailabilityInstance.makeGooglePlayServicesAvailable(this);
        }
    }

    public boolean isStatusBarTransparent() {
        return transparentStatusBar;
    }

    /**
     * Looks up the platform dimension by name. getIdentifier returns 0 when it is absent, so the
     * result stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup as getStatusBarHeight, but for the navigation bar; 0 when the dimension is
     * absent.
     */
    public int getNavigationBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts the complex dimension to pixels; 0
     * if the theme does not define it.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    /**
     * For example, a 72 px status bar plus a 168 px action bar gives 240 when the bar is
     * transparent, and only 168 otherwise.
     */
    public int getDefaultPaddingForFragment() {
        return (isStatusBarTransparent() ? getStatusBarHeight() : 0) + getActionBarHeight();
    }

    /**
     * @see android.app.Activity#onStart()
     *
     *      *this is important, otherwise the event will not arrive
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registration is skipped when already registered, because EventBus throws on a second
        // register; any other failure is only logged.
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            Log.e("EventBus", e.getMessage(), e);
        }
    }

    /**
     * @see android.app.Activity#onStop()
     *
     *      * unregister the event
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Once unregistered, events posted while the activity is stopped are not delivered to
            // it.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            Log.e("EventBus", e.getMessage(), e);
        }
    }

    /**
     * One event handler
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeauthorizedUserEvent(DeauthorizedUserEvent event) {

        // The user is disconnected (token expired) so must go to the connexion
        // Fragment
        displaySnakeBar(getString(R.string.common_error_token_invalide));

        // The user is marked disconnected before launchFragment, so the redirection already sees
        // the logged-out state.
        LoginHelper.markAsDisconnected();
        launchFragment();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceTimingErrorEvent(DeviceTimingErrorEvent event) {
        // Cleared again only by the time zone dialog's completion or error callback below.
        deviceTimingErrorPopupDisplayed = true;

        // Sign-out is asynchronous; success and failure are handled the same way: open the init
        // screen, then show the time zone dialog on top of it.
        LoginHelper.signOut(new CompletListener() {
            @Override
            public void onComplete(Object... objects) {
                // The init screen is opened first so that the dialog appears over it.
                launchFragment();
                DilaogHelper.showTimeZoneErrorDialogWithoutRedirection(BaseActivity.this,
                                                                       getSupportFragmentManager(),
                                                                       BaseActivity.this,
                                                                       new CompletListener() {
                                                                            @Override
                                                                            public void onComplete(Object... objects) {
                                                                                // The dialog has been closed, so the flag goes back
                                                                                // to false.
                                                                                deviceTimingErrorPopupDisplayed = false;
                                                                            }

                                                                            @Override
                                                                            public void onError(String s) {
                                                                                deviceTimingErrorPopupDisplayed = false;
                                                                            }
                                                                        });
            }

            @Override
            public void onError(String s) {
                // Same as the success path: a failed sign-out still leaves the user on the init
                // screen with the dialog shown.
                launchFragment();
                DilaogHelper.showTimeZoneErrorDialogWithoutRedirection(BaseActivity.this,
                        getSupportFragmentManager(),
                        BaseActivity.this,
                        new CompletListener() {
                            @Override
                            public void onComplete(Object... objects) {
                                // Reset on completion, the same as in the success path.
                                deviceTimingErrorPopupDisplayed = false;
                            }

                            @Override
                            public void onError(String s) {
                                // Reset on error too, so the flag never stays true after the
                                // dialog ends.
                                deviceTimingErrorPopupDisplayed = false;
                            }
                        });
            }
        });
    }

    /**
     * One event handler
     *
     * @param event
     */
    @Subscribe
    public void onEvent(ShowPageDetail event) {

        // Open the ticket detail
        if (event.getItem() != null) {
            // This handler has no threadMode, so EventBus uses POSTING and runs it on the thread
            // that posted the event. An event without an item is ignored.
            Bundle bundle = new Bundle();
            // The ticket goes under the key "tickets". The false argument below keeps the detail
            // screen off the back stack.
            bundle.putParcelable("tickets", event.getItem());

            AppUtils.addFragment(DetailsTicketFragment.newInstance(), bundle, DetailsTicketFragment.class.getCanonicalName(), false, this, R.id.base_content_frame);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the drawer item's view id is saved; nothing is written when no item is selected,
        // and onCreate then skips the reopen.
        super.onSaveInstanceState(outState);

        // Save selected navigation fragment
        if (selectedNavigationDrawerItem != null) {
            outState.putInt("NavigationPosition", selectedNavigationDrawerItem.getViewId());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Runs after onCreate and onStart, so it overwrites the selection again; -1 is passed when
        // nothing was saved.
        selectedNavigationDrawerItem = NavigationDrawerItem.getNavigationDrawerItemByViewId(state.getInt("NavigationPosition", -1));
    }

    @Override
    protected void onDestroy() {

        // When BaseActivity is destroyed, we also dispose all our Subscriptions
        // (*Subscriber) we could also call it on onStop();
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            // Disposing of subscriptions before super.onDestroy stops callbacks from reaching
            // views that are being torn down.
            mCompositeDisposable.dispose();
        }

        if (retrofitCallsHandler != null) {
            // Cancels the Retrofit calls registered during the activity's life.
            retrofitCallsHandler.dispose();
        }

        super.onDestroy();
    }

    @Override
    public void addRetrofitCall(Call call) {
        // The call is kept so that onDestroy can cancel it.
        retrofitCallsHandler.addCall(call);
    }

    @Override
    public <T> void addRetrofitCalls(List<Call<T>> calls) {
        retrofitCallsHandler.addCalls(calls);
    }

    /**
     * Steps in order: close an open drawer; let a map fragment consume the press; otherwise choose
     * by back stack depth. For example, one entry showing a ShopFragment goes back to the init
     * screen, one entry showing HomeFragmentHolder finishes the activity, and three entries pop
     * down to two.
     */
    @Override
    public void onBackPressed() {
        // get displayed fragment
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.base_content_frame);

        // if backpressed consumed by the drawer
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            boolean consumed = false;
            if (fragment instanceof AbstractMapFragment) {
                // AbstractMapFragment returns true when it handled the press itself, which stops
                // any navigation below.
                consumed = ((AbstractMapFragment) fragment).onBackPressed();
            }

            if (!consumed) {
                // Only one fragment in the stack which is not a root fragment, go back to the init fragment
                if (getSupportFragmentManager().getBackStackEntryCount() == 1 && fragment != null
                        && !(fragment instanceof HomeFragmentHolder)
                        && !(fragment instanceof ConnexionFragment)
                        && !(fragment instanceof ProductFragment)) {

                    // A lone non-root screen sends the user to the init screen instead of closing
                    // the app.
                    RedirectionTickethelper.openInitFragment(getSupportFragmentManager(), this);
                } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    // Reached with zero entries, or with one entry that is a root screen (home,
                    // connexion or product list).
                    finish();
                }
            }
        }
    }

    @Override
    public void displaySnakeBar(View linlay, String message) {
        // No action listener: the message is shown alone.
        displaySnakeBar(linlay, message, null);
    }

    @Override
    public void displaySnakeBar(String message) {
        displaySnakeBar(null, message, null);
    }

    @Override
    public void displaySnakeBar(View linlay, final String msg, View.OnClickListener onClickListener) {
        // Null or empty messages show nothing; a null anchor falls back to the content frame.
        if (msg != null && !msg.isEmpty()) {

            if (linlay == null) {
                linlay = mFrameLayout;
            }

            Snackbar snackbar = Snackbar.make(linlay, msg, Snackbar.LENGTH_LONG);
            if (msg !=null && !msg.isEmpty()) {
                snackbar.setAction(msg, onClickListener);
                snackbar.show();
            }

            snackbar.show();
        }
    }

    /**
     * Replaces the fragment displayed in the BaseActivity base content.
     *
     */
    @Override
    public void replaceFragment(Fragment newFragment) {
        // Adds to the back stack by default.
        replaceFragment(newFragment, null, true);
    }

    @Override
    public void replaceFragment(Fragment newFragment, boolean addToBackstack) {
        replaceFragment(newFragment, null, addToBackstack);
    }

    /**
     * Replaces the fragment displayed in the BaseActivity base content.
     *
     */
    @Override
    public void replaceFragment(Fragment newFragment, Bundle bundle, boolean addToBackstack) {
        // A null fragment means the init screen chosen by RedirectionTickethelper.
        if (newFragment == null) {
            newFragment = RedirectionTickethelper.getInitFragment(this);
        }

        if (newFragment instanceof BaseFragment) {
            BaseFragment baseNewFragment = (BaseFragment) newFragment;

            // A screen needing authentication is swapped for ConnexionFragment until the user is
            // connected at step 2; the requested screen itself is not kept here.
            if (baseNewFragment.isAuthenticationRequired() && !LoginHelper.isConnectedStep2(getApplicationContext())) {
                // Launch connexionfragment first if needed
                newFragment = ConnexionFragment.newInstance();
            }
        }

        // The keyboard is hidden before the transaction, while the old screen's views are still
        // attached.
        hideKeyboard(mFrameLayout);

        // The tag is the fragment's class name, and the fragment goes into the base content frame.
        AppUtils.addFragment(newFragment, bundle, newFragment.getClass().getName(), addToBackstack, this, R.id.base_content_frame);
        hideProgress();
        // Closes any open profile popup so that it does not stay over the new screen.
        dismissWindow();

        // Show the profile select controls only for fragments requiring authentication
        updatePopupWindow(newFragment instanceof BaseFragment
                && ((BaseFragment) newFragment).isAuthenticationRequired());
    }

    /**
     * A null item returns early without closing the drawer. Otherwise the drawer is always closed,
     * whether or not a screen was opened.
     */
    public void openSelectMenuItem(final NavigationDrawerItem menuItem) {

        // Roots fragment or nothing selected in the side menu
        if (menuItem == null) {
            // Here there is nothing it's just when the app is launch
            return;
        } else {
            // Check if on click on active menu item the fragment is the same do
            // nothing in this case since there is already displayed
            Fragment fragment = AppUtils.getFragment(this, selectedNavigationDrawerItem);
            // Tapping the item already selected does nothing, unless the fragment built for that
            // item is a SettingsFragmentKt, which is reopened each time.
            if (menuItem == selectedNavigationDrawerItem && !(fragment instanceof SettingsFragmentKt)) {
                // If we have a selected menuItem and clicked on the same selected menuItem, do nothing
                // we do not add the fragment twice in the stack
            } else {
                // Else open new fragment on the screen
                selectedNavigationDrawerItem = menuItem;
                // The selection is updated before the fragment is built, so getFragment builds the
                // screen for the new item.
                Fragment fragmentToOpen = AppUtils.getFragment(this, selectedNavigationDrawerItem);

                // Last fragment to open
                RedirectionTickethelper.openFromMenuFragment(getSupportFragmentManager(), this, fragmentToOpen);
            }
        }

        closeSideMenu();
    }

    /**
     * Sets the drawer's document badge from the local document records of the connected user.
     * VALID, INVALID and EXPIRED are shown, except when the document screen is open and the status
     * equals the one already reported there. For example, with the screen open and EXPIRED
     * reported, a current EXPIRED shows EMPTY while VALID shows VALID. Other statuses, or no
     * connected user, show EMPTY. A null document list leaves the badge unchanged.
     */
    public void updateDocumentStatus() {
        if (LoginHelper.getConnectedUser() != null) {
            // Read from the local database through getContext(), which is this activity.
            UserDocumentDao userDocumentDao = new UserDocumentDao(getContext());
            List<UserDocument> userDocuments = userDocumentDao.getDocuments(LoginHelper.getConnectedUser().getId_database());
            if (userDocuments != null) {
                // Collapses all of the user's documents into a single status.
                DocumentStatus documentStatus = UserDocument.getDocumentStatus(userDocuments);

                if (documentStatus == DocumentStatus.VALID || documentStatus == DocumentStatus.INVALID || documentStatus == DocumentStatus.EXPIRED) {
                    if (!ApplicationLifeParams.isDocumentFragmentOpened()) {
                        mNavigationDrawerFragment.updateDocumentStatusImage(documentStatus);
                    } else {
                        if (ApplicationLifeParams.getInformedDocumentStatus() != documentStatus) {
                            mNavigationDrawerFragment.updateDocumentStatusImage(documentStatus);
                        } else {
                            // The status matches what the open document screen already reports, so
                            // the badge is cleared.
                            mNavigationDrawerFragment.updateDocumentStatusImage(DocumentStatus.EMPTY);
                        }
                    }
                } else {
                    // Any status other than VALID, INVALID or EXPIRED clears the badge.
                    mNavigationDrawerFragment.updateDocumentStatusImage(DocumentStatus.EMPTY);
                }
            }
        }
        else {
            // No connected user, so there is nothing to flag.
            mNavigationDrawerFragment.updateDocumentStatusImage(DocumentStatus.EMPTY);
        }
    }

    @Override
    public void openSelectMenuItem(final NavigationDrawerItemInterface menuItem) {
        // Converts the interface value to a NavigationDrawerItem, then applies the same rules as
        // the overload.
        openSelectMenuItem(NavigationDrawerItem.getNavigationDrawerItem(menuItem));
    }

    @Override
    public void closeSideMenu() {
        // Called from openSelectMenuItem even when nothing new opened, so the drawer closes after
        // any tap.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Work runs on the io scheduler and results arrive on the main thread. The disposable is kept
     * so that onDestroy can cancel it.
     */
    protected <T> void subscribe(Observable<T> observable, DisposableObserver<T> subscriber) {
        mCompositeDisposable.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber));
    }

    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * On a load failure, Glide shows the default profile drawable. DiskCacheStrategy.ALL keeps
     * both the source and the resized image.
     */
    public void loadUserProfilePicture(final String url) {
        Glide.with(this).load(url)
                .error(R.drawable.profiling_img_default)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imgUserProfile);
    }

    @Override
    public void updateToolbarTextOrImage(Integer title) {
        // The resource id is resolved to text here; null hides the toolbar text.
        updateToolbarTextOrImage(title != null ? getString(title) : null);
    }

    @Override
    public void updateToolbarTextOrImage(String text) {
        // The text is updated only when the toolbar is bound; toolbarText itself is then assumed
        // to be present.
        if (toolbar != null)
        {
            if (text != null) {
                toolbarText.setVisibility(View.VISIBLE);
                toolbarText.setText(text);
            } else {
                toolbarText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires both the drawer and the toolbar. Builds a fresh drawer toggle on every call, which
     * is why the previous toggle is removed as a listener first.
     */
    protected void initToolbar() {
        if(drawerLayout != null && toolbar !=null){
            //Setting the actionbar to the toolbar defined in the main activity view
            setSupportActionBar(toolbar);
            //Setting the title to no visible to prevent it over laying the icons
            if(getSupportActionBar() !=null){
                //No toolbar title
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            // The toolbar is padded down by the status bar height (for example, 72 px) so that its
            // icons sit below the transparent bar.
            if(transparentStatusBar){
                //Account for the offset if the status bar is transparent
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    int result = getResources().getDimensionPixelSize(resourceId);
                    toolbar.setPadding(0,result,0,0);
                }

                // The custom menu icon is set only when the status bar is transparent.
                toolbar.setNavigationIcon(R.drawable.header_picto_menu);
            }
            if (mActionBarDrawerToggle != null) {
                // Without this, each call would add another toggle listener to the drawer.
                drawerLayout.removeDrawerListener(mActionBarDrawerToggle);
            }
            // app_name serves as both the open and the close accessibility description.
            mActionBarDrawerToggle= new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name) {

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    // Rebuilds the options menu so that it matches the closed drawer.
                    invalidateOptionsMenu();
                    hideKeyboard(view);
                }

                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                    // Hides the keyboard when the drawer opens, so it does not cover the menu.
                    hideKeyboard(drawerView);

                    // Update document status when opening side menu

                    if (ConfigurationHelper.isDocumentEnabled(getApplicationContext())) {
                        // The document badge is refreshed on each opening, and only when the
                        // document feature is enabled.
                        updateDocumentStatus();
                    }
                }

                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                }
            };

            drawerLayout.addDrawerListener(mActionBarDrawerToggle);
            // Aligns the toggle icon with the drawer's current open or closed state.
            mActionBarDrawerToggle.syncState();
        }
    }

    /**
     * The menu indicator is toggled first; then, if the back button exists, either the menu mode
     * or the back mode is applied. The menu mode applies when enabled, or when the stack has one
     * entry or none: back button hidden, toolbar rebuilt, drawer unlocked. Otherwise the back
     * button shows, the navigation icon is removed and the drawer is locked closed. For example,
     * false with three entries gives back mode, while false with one entry still unlocks the
     * drawer.
     */
    public void setDrawerIndicatorEnabled(boolean enabled) {
        if (mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.setDrawerIndicatorEnabled(enabled);
        }

        if (headerPictoBack != null) {
            // back button in the view is only visible when we want to see
            // fragments not displayed in side menu
            if (enabled || getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                headerPictoBack.setVisibility(View.GONE);

                // Menu toggle is enabled, left-over a fragment
                initToolbar();
                // initToolbar runs on every call in this branch, so the toggle is recreated each
                // time.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mNavigationDrawerFragment.getView());
            } else {
                headerPictoBack.setVisibility(View.VISIBLE);

                // Back button is here, no menu
                if (toolbar != null) {
                    toolbar.setNavigationIcon(null);
                }

                // Locked closed, the drawer cannot be swiped open while the back button is
                // showing.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mNavigationDrawerFragment.getView());
            }
        }
    }

    public void popupWindow(View v) {
        Log.i("Base", "header_picto_filter clicked");
        if (profilFilterWindow != null) {
            // Toggles the popup anchored on the clicked view.
            profilFilterWindow.toggleTooltip(v);
        }
    }

    public void toolbarBackButtonClick(View v) {
        Log.i("Base", "header_picto_back clicked");

        // Remove the top fragment from the stack
        removeBackStack(1);
    }

    @Override
    public void removeBackStack(int aBackStackCount) {

        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // With one entry or none, nothing is removed, so the root screen always stays.
            RedirectionTickethelper.removeBackStack(getSupportFragmentManager(), aBackStackCount);
        }
    }

    @Override
    public void dismissWindow() {
        if (profilFilterWindow != null) {
            // Does nothing when the popup was never created.
            profilFilterWindow.dismissTooltip();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            // Returning true below consumes the event without passing it to any view.
            return super.dispatchTouchEvent(ev);
        }

        return true;
    }

    @Override
    public List<User> getAllUsers() {
        // Null until updatePopupWindow first shows the controls; after that, the list in its last
        // sorted order.
        return allUsers;
    }

    @Override
    public void launchFragment() {
        // Which screen opens is decided by RedirectionTickethelper.
        RedirectionTickethelper.openInitFragment(getSupportFragmentManager(), this);
    }

    @Override
    public void hideProgress() {
        // Requires R.id.activity_root_progress in the layout; otherwise it does nothing.
        if (progressbarlayout != null) {
            progressbarlayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress() {
        if (progressbarlayout != null) {
            progressbarlayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideProfilSelectControls() {
        if (headerPictoFilter != null) {
            headerPictoFilter.setVisibility(View.GONE);
        }
    }

    private void showProfilSelectControls() {
        if (headerPictoFilter != null) {
            headerPictoFilter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addProfilRequest() {
        // Opens settings without adding it to the back stack; the profile picture click passes
        // true to the same factory instead.
        replaceFragment(SettingsFragmentKt.getInstance(false), false);
        // Dismiss the popup window
        if (profilFilterWindow != null) {
            // Closes the popup only if it is showing.
            if (profilFilterWindow.isTooltipShown()) {
                profilFilterWindow.dismissTooltip();
            }
        }
    }

    public int updatePopupWindow() {
        // Assumes the current screen shows the profile controls.
        return updatePopupWindow(true);
    }

    @Override
    public int updatePopupWindow(boolean isProfilSelectControlsShown) {
        // The controls appear only for a step-2 connected user, with profiling enabled, on a
        // screen that asks for them. The method then returns the number of users; in every other
        // case it hides them and returns 0.
        if (isProfilSelectControlsShown && LoginHelper.isConnectedStep2(getApplicationContext()) && FeaturesHelper.isProfilingEnabled()) {
            // Reloaded on each call, so the popup always lists the current users.
            allUsers = LoginHelper.getAllUsers(getApplicationContext());

            // Move the connected user to the second position
            sortUsers();

            if (profilFilterWindow == null) {
                // Created once, with the presenter as listener. The presenter must therefore
                // implement ProfilFilterWindowsListener, or the cast throws ClassCastException.
                profilFilterWindow = new ProfilFilterWindow(getApplicationContext(), new ProfilFilterSelectAdapter(getApplicationContext(), null, (ProfilFilterWindowsListener) presenter, this), (ProfilFilterWindowsListener) presenter);
            }
            // The existing window is reused, and only its items are replaced.
            profilFilterWindow.setItems(allUsers);

            showProfilSelectControls();

            return allUsers.size();
        }

        hideProfilSelectControls();
        return 0;
    }

    @Override
    public void openInitFragmentAfterRegistration() {
        // Used after registration instead of the normal init redirect.
        RedirectionTickethelper.openInitFragmentAfterRegistration(getSupportFragmentManager(), this);
    }

    @Override
    public void hideKeyboard(View view) {
        if (view != null) {
            // A null view is ignored.
            AppUtils.hideKeyboard(this, view);
        }
    }

    @Override
    public void profilChangedListener() {
        // TODO check receveir
        Log.i("Base", getClass().getSimpleName() + ".profilChangedListener()");
        // The progress overlay is hidden before the redirect to the init screen.
        hideProgress();

        RedirectionTickethelper.openInitFragment(getSupportFragmentManager(), this);
    }

    @Override
    public void profilChangedEditListener() {

        Log.i("Base", getClass().getSimpleName() + ".profilChangedEditListener()");
        hideProgress();
        // Opens the screen for editing the newly selected profile.
        RedirectionTickethelper.openNewProfilSelectedForEditFragment(getSupportFragmentManager(), this);
    }

    @Override
    public void profilChangedBuyListener() {

        Log.i("Base", getClass().getSimpleName() + ".profilChangedBuyListener()");
        hideProgress();
        // Opens the purchase screen for the newly selected profile.
        RedirectionTickethelper.openNewProfilSelectedForPurchaseFragment(getSupportFragmentManager(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);

        // Every result is forwarded to the fragment currently shown, whoever started the request.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.base_content_frame);

        if (fragment != null) {
            fragment.onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public boolean requireConnexion(final boolean quitFragmentIfCancel) {

        // Returns true at once when a network is available; otherwise it returns false straight
        // away and shows the alert one second later.
        if (AppUtils.isConnectedTointernet(this)) {
            return true;
        } else {
            // The Handler is bound to the calling thread's looper, so this must be called from a
            // thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the dialog's listener fires and quitFragmentIfCancel is set, the back
                    // logic of onBackPressed runs.
                    DilaogHelper.showDialogWithConfirmation(BaseActivity.this,
                            getString(R.string.app_name),
                            getString(R.string.common_alert_network_error),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Leave the fragment if requested
                                    if (quitFragmentIfCancel) {
                                        // TODO check quit fragment or not
                                        onBackPressed();
                                    }
                                }
                            });
                }
            }, 1000);

            return false;
        }
    }

    @Override
    public void setFullScreen() {
        try {
            // A missing support action bar throws NullPointerException here, which is caught and
            // logged.
            getSupportActionBar().hide();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void restaureFullScreen() {
        try {
            // The same guard as setFullScreen, applied to showing the bar again.
            getSupportActionBar().show();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes the results to the permission requests made through PermissionManager.
        PermissionManager.handleResult(this, requestCode, permissions, grantResults);
    }

    public void logout() {
        // Marked as user disconnected
        LoginHelper.markAsDisconnected();

        // Go to init fragment (connection or profile select)
        RedirectionTickethelper.openInitFragment(getSupportFragmentManager(), this);
    }

    /**
     * Only applies to lists with more than two users, and position 0 is never moved. When a
     * non-parent is connected and is not at position 1, it is swapped into position 1. For
     * example, [A,B,C,D] with D connected becomes [A,D,C,B]. Exactly two users, or a connected
     * parent, leave the order unchanged.
     */
    private void sortUsers() {
        if (allUsers.size() > 2) {
            User connectedUser = LoginHelper.getConnectedUser();

            boolean isParentConnected = LoginHelper.isParent();
            // The connected user must be non-null here, since its id is read directly.
            boolean isTopUserTheConnectedUser = allUsers.get(1).getUserId().equals(connectedUser.getUserId());

            if (!isParentConnected && !isTopUserTheConnectedUser) {
                // Find the connected user
                int index = -1;
                // The search starts at 2 because position 1 was already checked above.
                for (int i = 2; i < allUsers.size(); i++) {
                    if (allUsers.get(i).getUserId().equals(connectedUser.getUserId())) {
                        index = i;
                        break;
                    }
                }

                // Reorder allUsers Array
                if (index != -1) {
                    allUsers.set(index, allUsers.get(1));
                    // The slot takes the connected user object from LoginHelper, not the list
                    // element found at index.
                    allUsers.set(1, connectedUser);
                }
            }
        }
    }

    @Override
    public Context getContext() {
        // Lets code written against BaseActivityView get a Context, as updateDocumentStatus does
        // for the DAO.
        return this;
    }

}
