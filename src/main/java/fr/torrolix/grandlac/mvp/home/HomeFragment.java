/*
 * Home screen that shows the user's unused ticket products in a vertical list and their validated
 * tickets in a swipeable pager with a dot indicator, or an empty-state layout when both are empty.
 * onViewCreated builds both lists, asks the presenter for stored products and a server wallet
 * refresh, and the presenter answers through the HomeView callbacks, which refill the shared lists
 * in place and switch layouts. Ticket activation arrives as an EventBus event and goes either to
 * QR scanning or to a confirmation dialog. A Timer redraws the validated-ticket pager periodically
 * and is cancelled in onDestroyView, while mapVisible decides whether the add-ticket button shows.
 */
package fr.torrolix.grandlac.mvp.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.MyNewTicketsAdapter;
import fr.torrolix.grandlac.adapters.TicketsViewPageradapter;
import fr.torrolix.grandlac.adapters.ViewPagerIndicator;
import fr.torrolix.grandlac.callback.ActivateTicketEvent;
import fr.torrolix.grandlac.callback.OpenNewValidTicketDetails;
import fr.torrolix.grandlac.config.Config;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.fragments.AbstractMapFragment;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.AudioPlayer;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.listeners.FragmentMapListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment;
import fr.torrolix.grandlac.mvp.qrvalidation.QRValidationFragment;
import fr.torrolix.grandlac.mvp.validticket.ValidTicketFragment;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.TorrolixTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.databasehelper.DataHelper;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rebus.permissionutils.FullCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;

public class HomeFragment extends AbstractMapFragment<HomeView, HomePresenter, BaseFragment.OnFragmentInteractionListener>
        implements HomeView , FragmentMapListener {

    //ui
    protected View panelProfileDelails;
    protected RecyclerView myTicketRecycleView;
    protected ViewPager viewPagerTicketsList;
    protected LinearLayout viewPagerTicketsListIndicator;
    protected RelativeLayout viewPagerTicketsLay;
    protected FloatingActionButton fabAddTicket;
    protected View layoutNonEmptyTickets;
    protected LinearLayout layoutEmptyTickets;

    /**
     * Shared instance handed out by getInstance; newInstance always overwrites it, and onDestroy
     * clears it only if it still points to the fragment being destroyed.
     */
    static HomeFragment mFragment;

    private MyNewTicketsAdapter adapter;
    /**
     * Validated tickets backing the pager adapter, which is built over this same list object, so
     * refills use clear/addAll followed by notifyDataSetChanged. It is assigned only in
     * initViewPager, and only when DataHelper reports a current user.
     */
    private ArrayList<TorrolixTicket> mListValidatedTicketsForUser;
    private TicketsViewPageradapter mPagerAdapter;

    /**
     * Backing list of the RecyclerView adapter; after onViewCreated it must be changed in place,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<ProductMyTickets> mListOfTickets;

    /**
     * Holds the running pager refresh timer so it can be cancelled before a new one is started and
     * when the view is destroyed.
     */
    private Timer mRefreshTimer;

    @Override
    protected void bindViews(View mRootView) {
        super.bindViews(mRootView);
        panelProfileDelails = mRootView.findViewById(R.id.panel_profile_delails);
        myTicketRecycleView =  mRootView.findViewById(R.id.my_ticket_recycle_view);
        viewPagerTicketsList = mRootView.findViewById(R.id.view_pager_tickets_list);
        viewPagerTicketsListIndicator = mRootView.findViewById(R.id.view_pager_tickets_list_indicator);
        viewPagerTicketsLay = mRootView.findViewById(R.id.view_pager_tickets_lay);
        fabAddTicket = mRootView.findViewById(R.id.button_add_ticket);
        layoutNonEmptyTickets = mRootView.findViewById(R.id.tickets_layout);
        layoutEmptyTickets = mRootView.findViewById(R.id.textview_empty_tickets);

        // The add-ticket button opens the shop; the null check lets a layout without this button
        // still bind.
        if(fabAddTicket!=null)
        fabAddTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToShop(view);
            }
        });
    }

    /**
     * Reuses the stored instance when one exists, otherwise creates and stores a new one through
     * newInstance.
     */
    public static HomeFragment getInstance() {
        if(mFragment == null) {
            mFragment = HomeFragment.newInstance();
        }
        return mFragment;
    }

    public static HomeFragment newInstance() {
        mFragment = new HomeFragment();
        return mFragment;
    }

    @Override
    public HomePresenter createPresenter() {
        return new HomePresenter();
    }

    @Override
    public Integer getTitle() {
        return R.string.menu_label_accueil_base;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_HOME;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedState) {
        super.onViewCreated(view, savedState);

        //used update the activated ticket UI
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Order matters: the list is created before the adapter that wraps it, and initViewPager
        // runs before the presenter calls, whose callbacks refill both lists.
        mListOfTickets = new ArrayList<>();

        //New Tickets UI
        myTicketRecycleView.setHasFixedSize(false);
        myTicketRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyNewTicketsAdapter(mListOfTickets);
        myTicketRecycleView.setAdapter(adapter);

        //List of validated tickets UI
        initViewPager();

        //Load the stored new tickets
        presenter.getListOfTickets(getActivity());

        presenter.updateWalletInBackground(getContext());

        updateUI();
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so its task no longer posts pager refreshes once the views are gone.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedState) {
        super.onViewStateRestored(savedState);
        setFabAddTicketVisibility();
    }


    /**
     * The button is hidden while the map is shown and visible otherwise.
     */
    private void setFabAddTicketVisibility() {
        if (mapVisible) {
            fabAddTicket.setVisibility(View.GONE);
        } else {
            fabAddTicket.setVisibility(View.VISIBLE);
        }
    }


    // Called when the wallet has been refreshed
    @Override
    public void updatedToUserWallet(List<ProductMyTickets> mListUser) {
        // Cleared and refilled instead of replaced so the adapter keeps its reference; a null
        // wallet result leaves an empty list and, unless validated tickets exist, the empty
        // layout.
        mListOfTickets.clear();
        if (mListUser != null) {
            mListOfTickets.addAll(mListUser);
        }
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
        updateNonMapUI();
    }

    @Override
    public void updatedInUserWallet(ArrayList<TorrolixTicket> mListNewTickets) {
        mListValidatedTicketsForUser.clear();
        if (mListNewTickets != null) {
            mListValidatedTicketsForUser.addAll(mListNewTickets);
        }
        // Rebuilds the pager adapter and indicator when tickets exist, or hides the pager block
        // when none do, before the existing adapter is notified.
        initPagerIndicator();

        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        updateNonMapUI();
    }


    // refresh the phone time every second
    // to keep the timer working

    private void updatePhoneTime() {
        // Refresh period in milliseconds: 1000, so the pager redraws once a second, or 10000
        // (every ten seconds) when ConfigurationHelper reports a debug build.
        int timer = 1000;
        if (ConfigurationHelper.isDebug()) {
            timer = 10000;
        }
        // Cancelling first keeps at most one timer running, since initViewPager, and so this
        // method, is called again after each successful validation.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        Timer myTimer = new Timer();
        mRefreshTimer = myTimer;
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own background thread, so the redraw is posted to
                // the UI thread; a null activity means the fragment is detached and the tick is
                // skipped.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Redraws only when the pager is visible and has an adapter, so hidden
                            // or empty pagers cost nothing each tick.
                            if (viewPagerTicketsList != null && viewPagerTicketsList.getVisibility() == View.VISIBLE && mPagerAdapter != null) {
                                mPagerAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }, 0, timer);
    }

    @Override
    public void showListOfTicket(List<ProductMyTickets> listOfTicket) {
        // A non-empty result replaces the list contents and shows the ticket layout unless the map
        // is shown; an empty result only switches to the empty layout and leaves mListOfTickets
        // unchanged.
        if (listOfTicket.size() > 0) {
            updateToUseTicketsUI(listOfTicket);
            if (!mapVisible) {
                setNonEmptyTicketsVisible();
            }
        } else {
            setEmptyTicketsVisible();
        }
    }


    /**
     * We initialize the pager for the first time to calculate the indicator after we can notify this adapter when reloading the list
     */
    private void initViewPager() {

        // Without a current user the validated list is not loaded at all; a database error falls
        // back to an empty list so the indicator logic below sees size 0 and hides the pager.
        if (DataHelper.getCurrentUser() != null) {
            try {
                mListValidatedTicketsForUser = new TorrolixTicketsDaoImpl(getActivity()).getAll(LoginHelper.getUserID(), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()));


            } catch (SQLException e) {
                mListValidatedTicketsForUser = new ArrayList<>();
                Log.e("SQLException", e.getMessage(), e);
            }
            initPagerIndicator();
        }
        // Replaces the refresh timer on every call, including each delayed reload after a
        // successful validation.
        updatePhoneTime();
    }


    private void initPagerIndicator() {
        // With tickets, old pages and indicator dots are removed and a fresh adapter and indicator
        // are built for the current count; with none, the whole pager block is hidden.
        if (mListValidatedTicketsForUser.size() > 0) {
            viewPagerTicketsList.removeAllViews();
            viewPagerTicketsListIndicator.removeAllViews();
            FragmentActivity mActivity = getActivity();
            if(mActivity!= null){
                mPagerAdapter = new TicketsViewPageradapter(mActivity, mListValidatedTicketsForUser);
                viewPagerTicketsList.setAdapter(mPagerAdapter);
                // The indicator is sized once from the current list length, which is why it is
                // rebuilt here on each reload rather than only notified.
                ViewPagerIndicator mIndicator = new ViewPagerIndicator(viewPagerTicketsListIndicator, mListValidatedTicketsForUser.size());
                viewPagerTicketsList.addOnPageChangeListener(mIndicator);
                // Keeps up to two pages on each side of the current one alive, so neighbouring
                // tickets are also redrawn by the timer.
                viewPagerTicketsList.setOffscreenPageLimit(2);
                viewPagerTicketsLay.setVisibility(View.VISIBLE);

            }

            if (!mapVisible) {
                setNonEmptyTicketsVisible();
            }
        } else {
            viewPagerTicketsLay.setVisibility(View.GONE);
        }

    }

    /*************************
     *      CallBacks
     *************************/
    @Override
    public void showMessageSuccess(TorrolixTicket mTicket) {
        // The success message and sound are immediate; the list reload is posted one second later
        // on the calling thread's looper.
        displaySnakeBar(getResources().getString(R.string.succes_validate_ticket));
        //Need this to display the ticket on the lsit of validated tickets
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initViewPager();
                //Need this to remove the ticket from the more tickets list
                updateToUseTicketsUI(presenter.getListOfTicketsWithoutUpdateUI(getActivity()));
            }
        }, 1000);
        new AudioPlayer().play(getActivity(), R.raw.ibeacon);
    }

    /**
     * Needs the adapter created in onViewCreated; the list is changed in place for the same reason
     * as in updatedToUserWallet.
     */
    private void updateToUseTicketsUI(List<ProductMyTickets> listOfTicket) {
        mListOfTickets.clear();
        mListOfTickets.addAll(listOfTicket);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void showMessageError() {
        // After a generic error the wallet is refreshed from the server so the lists reflect the
        // server state again.
        displaySnakeBar(getString(R.string.common_alert_error));
        presenter.updateWalletInBackground(getContext());
    }

    @Override
    public void showNoNetworkError() {
        displaySnakeBar(getString(R.string.common_alert_network_error));
    }

    @Override
    public void showMessageErrorValidationImpossible() {
        displaySnakeBar(getString(R.string.common_alert_error));
        presenter.updateWalletInBackground(getContext());
    }

    /*******************
     *      Events
     *******************/

    @Subscribe
    public void onEvent(OpenNewValidTicketDetails mTicketDetails) {
        // Passes the tapped validated ticket as a parcelable argument and replaces this screen
        // with its details screen.
        Bundle mBundle = new Bundle();
        mBundle.putParcelable(Config.MY_VALID_TICKET, mTicketDetails.getmTicket());
        mListener.replaceFragment(ValidTicketFragment.newInstance(), mBundle, false);
    }

    @Subscribe
    public void onEvent(final ActivateTicketEvent mItem) {
        // QR validation is used only when the feature is enabled and the ML Kit check completes;
        // if the check fails the user gets the manual confirmation dialog with a QR-unavailable
        // message instead.
        if(FeaturesHelper.isQRActivationEnabled()){
            presenter.checkIfMlKitIsAvailable(getContext(), new CompletListener() {
                @Override
                public void onComplete(Object... object) {
                    processValidationWithQR(mItem);
                }

                @Override
                public void onError(String error) {
                    processValidationWithoutQR(mItem,getResources().getString(R.string.common_alert_qr_code_down));
                }
            });
        }else
        {
            processValidationWithoutQR(mItem,getResources().getString(R.string.common_alert_validate_ticket));
        }
    }

    /**
     * launch Qr Code service
     *
     * @param mItem
     */
    private void processValidationWithQR(ActivateTicketEvent mItem) {
        // Without camera permission the user is first asked in a dialog; tapping yes starts the
        // permission request, and tapping no does nothing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            // No explanation needed, we can request the permission.
            DilaogHelper.showDialogWithConfirmation(getActivity(), getString(R.string.app_name), getString(R.string.common_alert_camera_access_qrcode), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    PermissionManager.Builder()
                            .permission(PermissionEnum.CAMERA)
                            .callback(new FullCallback() {
                                @Override
                                public void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied, ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked) {
                                    goToQrValidation(mItem);
                                }
                            })
                            .ask(HomeFragment.this);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, getString(R.string.common_button_yes), getString(R.string.common_button_no));


        } else {
            // Permission has already been granted
            goToQrValidation(mItem);
        }
    }


    //Ask for confirmation, then validate the ticket without QR scanning.
    private void processValidationWithoutQR(final ActivateTicketEvent mItem, String mMessage) {

        // The network is checked when yes is tapped, not when the dialog opens; with no connection
        // the error is shown and the return skips dismiss, so the dialog stays open.
        DilaogHelper.showDialogWithConfirmation(getActivity(), getString(R.string.app_name), mMessage,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface packageDialog, int which) {
                        if(!AppUtils.isConnectedTointernet(App.getContext())){
                            showNoNetworkError();
                           return;
                        }

                        // Sends the event's ticket for validation with the current user id and
                        // token; the result arrives through the showMessage callbacks above.
                        presenter.sendValidTicket(getActivity(), getFragmentManager(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getUserID(), LoginHelper.getUserToken(), mItem.getmItem().getMyTickets(), null);
                        packageDialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface packageDialog, int which) {
                        packageDialog.dismiss();
                    }
                });

    }

    private void goToQrValidation(ActivateTicketEvent mItem) {
        // Arguments are built by QRValidationFragment from the ticket to validate.
        Bundle mBundle = QRValidationFragment.getArguments(mItem.getmItem().getMyTickets());
        mListener.replaceFragment(QRValidationFragment.newInstance(), mBundle, false);
    }


    public void goToShop(View view) {
        // The clicked view is not used; the shop screen always opens the same way.
        mListener.replaceFragment(ProductFragment.newInstance());
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    protected boolean applyDefaultPadding() {
        return false;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return true;
    }

    @Override
    public void updateNonMapUI() {
        // The ticket layout is shown if either list has at least one entry; only when both are
        // empty or null does the empty layout appear.
        if (mListOfTickets != null && mListOfTickets.size() > 0) {
            setNonEmptyTicketsVisible();
        }else if (mListValidatedTicketsForUser != null && mListValidatedTicketsForUser.size() > 0) {
            setNonEmptyTicketsVisible();
        }else {
            setEmptyTicketsVisible();
        }
        setFabAddTicketVisibility();
    }

    @Override
    protected void updateMapUI() {
        setFabAddTicketVisibility();
    }

    private void setNonEmptyTicketsVisible() {
        layoutNonEmptyTickets.setVisibility(View.VISIBLE);
        layoutEmptyTickets.setVisibility(View.GONE);
        setFabAddTicketVisibility();
    }

    private void setEmptyTicketsVisible() {
        layoutNonEmptyTickets.setVisibility(View.GONE);
        layoutEmptyTickets.setVisibility(View.VISIBLE);
        setFabAddTicketVisibility();
    }

    @Override
    public void onDestroy() {
        // Comparing with this avoids clearing a newer instance that newInstance has already
        // stored.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
