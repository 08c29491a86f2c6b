/*
 * Shows the shop's ticket products in a sectioned list and lets the user add them to a locally
 * stored basket (panier). When the view is created, a background action waits for any token
 * refresh to finish, and then the presenter is asked to load products. The presenter answers
 * through showListOfTicket or showErrorTicketNumber. mListOfTickets is the flat list shown by the
 * adapter and read by addInPanier, so positions reported back by the adapter index into it. The
 * basket button's badge and visibility are recomputed by updateFabBasket after each basket change,
 * list refresh and switch between map and non-map UI.
 */
package fr.torrolix.grandlac.mvp.productlist;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.ShopTicketsAdapter;
import fr.torrolix.grandlac.adapters.SimpleSectionedRecyclerViewAdapter;
import fr.torrolix.grandlac.callback.ShopItemNumberListener;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.fragments.AbstractMapFragment;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ApplicationLifecycleHandler;
import fr.torrolix.grandlac.helper.BadgeHelper;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.ItemType;
import fr.torrolix.grandlac.helper.Logger;
import fr.torrolix.grandlac.helper.TicketHelper;
import fr.torrolix.grandlac.listeners.FragmentMapListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.document.DocumentFragment;
import fr.torrolix.grandlac.mvp.panier.PanierFragment;
import fr.torrolix.grandlac.mvp.voucher.VoucherFragment;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Action;
import io.reactivex.observers.DisposableCompletableObserver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class ProductFragment
        extends AbstractMapFragment<ProductView, ProductPresenter, BaseFragment.OnFragmentInteractionListener>
        implements ProductView, ShopItemNumberListener, FragmentMapListener {

    private static final String TAG = "ProductFragment";
    private boolean photoFragment = false;
    FloatingActionButton fabButtonBasket;
    @Inject
    ProductPresenter productPresenter;
    protected View panelProfile;
    protected View panelProfileDelails;
    protected LinearLayout mErrorView;
    protected RecyclerView productRecycleView;
    /**
     * Shared instance used by getInstance and newInstance; onDestroy clears it only while it still
     * points to the fragment being destroyed.
     */
    static ProductFragment mFragment;
    private ShopTicketsAdapter mShopTicketsAdapter;
    /**
     * Flat list of shop items across all product types, in display order. It is handed to the
     * adapter once and then cleared and refilled in place, followed by notifyDataSetChanged.
     */
    private List<ShopItem> mListOfTickets;
    /**
     * Timestamp taken in onViewCreated; showListOfTicket subtracts it to log how long loading
     * took.
     */
    private long beforeRequestingTicketsFromBO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills productPresenter so that createPresenter has a presenter to return.
        App.repositoryComponent.inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // In app-event mode the stored basket is emptied each time the screen resumes, and the
        // basket button is then refreshed to match.
        if (ConfigurationHelper.isAppEvent()) {
            try {
                new PanierItemDaoImpl(getContext()).deleteAll();
            } catch (SQLException e) {
                Timber.tag(TAG).e(e);
            }
            updateFabBasket();
        }
    }

    @Override
    protected void bindViews(View view) {
        // The map button lives in the activity layout rather than in this fragment's view. It is
        // made visible while this screen exists and hidden again in onDestroyView.
        fabToMap = requireActivity().findViewById(R.id.fab_map_access);
        fabToMap.setVisibility(View.VISIBLE);
        super.bindViews(view);
        panelProfileDelails = view.findViewById(R.id.panel_profile_delails);
        panelProfile = view.findViewById(R.id.panel_profile);
        fabButtonBasket = view.findViewById(R.id.fab_button_basket);
        productRecycleView = view.findViewById(R.id.fragment_product_recycle_view);
        mErrorView = view.findViewById(R.id.fragment_product_empty_tex);
        fabButtonBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPanier(v);
            }
        });
    }

    /**
     * Returns the shared instance, creating one only when none exists.
     */
    public static ProductFragment getInstance() {
        if (mFragment == null) {
            mFragment = newInstance();
        }
        return mFragment;
    }

    /**
     * Always builds a fresh fragment and makes it the shared instance, replacing any earlier one.
     */
    public static ProductFragment newInstance() {
        mFragment = new ProductFragment();
        return mFragment;
    }

    @Override
    public Integer getTitle() {

        return R.string.menu_label_shop_base;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListOfTickets = new ArrayList<>();
        productRecycleView.setHasFixedSize(false);
        // A staggered grid with one span gives a single vertical column, so each product takes a
        // full row.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        productRecycleView.setLayoutManager(staggeredGridLayoutManager);
        mShopTicketsAdapter = new ShopTicketsAdapter(mListOfTickets, this);
        updateFabBasket();
        beforeRequestingTicketsFromBO = System.currentTimeMillis();
        // The progress indicator shows when the wait starts. An error hides it and shows a generic
        // error snackbar. Completion hands loading over to the presenter with the current
        // activity.
        DisposableCompletableObserver completableObserver = new DisposableCompletableObserver() {

            @Override
            protected void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                hideProgress();
                displaySnakeBar(getString(R.string.common_alert_error));
            }

            @Override
            public void onComplete() {
                presenter.getLisTOfTickets(getActivity());
            }

        };
        // Waits until any running token refresh is over before loading the tickets
        Action action = new Action() {
            @Override
            public void run() throws Exception {
                // Polls the shared refresh flag every 50 ms and logs the total wait. If the flag
                // never clears, the action never completes and tickets are never requested.
                long startTimeMillis = System.currentTimeMillis();
                while (ApplicationLifecycleHandler.isRefreshingToken()) {
                    Thread.sleep(50);
                }
                long endTimeMillis = System.currentTimeMillis();
                Logger.d(TAG, "wating for token update (" + (endTimeMillis - startTimeMillis) + ") began : " + startTimeMillis + " ended : " + endTimeMillis);
            }
        };
        // The observer's onComplete, and so the ticket request, happens only after action.run
        // returns.
        subscribe(action, completableObserver);
        updateUI();

    }

    /**
     * Shows the basket button only when the basket count is positive and the map is hidden. It
     * draws the count as a badge on the basket icon and anchors the button to panel_home_main. For
     * example, a count of 3 with the map hidden shows a badge of 3, while a count of 3 with the
     * map visible hides the button.
     */
    private void updateFabBasket() {
        int panierBadgeCount = AppUtils.panierBadgeCount(getContext());
        if (panierBadgeCount > 0 && !mapVisible) {
            fabButtonBasket.setImageDrawable(BadgeHelper.addNumberBadge(getContext(), R.drawable.picto_basket, panierBadgeCount));
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fabButtonBasket.getLayoutParams();
            layoutParams.setAnchorId(R.id.panel_home_main);
            fabButtonBasket.setLayoutParams(layoutParams);
            fabButtonBasket.setVisibility(View.VISIBLE);
        } else {
            fabButtonBasket.setVisibility(View.GONE);
        }
    }

    @Override
    public void addInPanier(int position, int countValue, ItemType type, ShopItem opendeleteDocuemnt) {
        ShopItem newItem = mListOfTickets.get(position);
        if (newItem != null) {
            PanierItem panierItem = new PanierItem(newItem.getShopItemId(),
                    newItem.getShopItemName(),
                    String.valueOf(countValue),
                    newItem.getShopItemPrice(),
                    TicketHelper.isPhotoMandatory(newItem));
            if (ConfigurationHelper.isAppEvent()) {
                addInPanierWithPromo(countValue, panierItem);
            } else {
                if (type == ItemType.DIRECT) {
                    try {
                        PanierItem exist = new PanierItemDaoImpl(getContext()).getPanierById(newItem.getShopItemId());
                        if (exist != null) {
                            // Quantities are stored as strings, so an existing entry is parsed,
                            // incremented and saved back. For example, a stored "2" plus a
                            // countValue of 3 saves "5".
                            int newNumber = Integer.parseInt(exist.getShopItemMaxBuy())+countValue;
                            exist.setShopItemMaxBuy(String.valueOf(newNumber));
                            new PanierItemDaoImpl(getActivity()).save(exist);
                        } else {
                            // Not yet in the basket, so the new item is saved with countValue as
                            // its quantity.
                            new PanierItemDaoImpl(getActivity()).save(panierItem);
                        }
                    } catch (SQLException e) {
                        Logger.e(TAG, e);
                    }
                    // Runs whether or not the save succeeded, since the catch only logs.
                    updateFabBasket();
                } else {
                    // The document popup receives opendeleteDocuemnt, which its confirm button
                    // later passes to DocumentFragment.
                    showPopupInfo(newItem, opendeleteDocuemnt);
                }
            }
        }
    }

    /**
     * Empties the stored basket first, then saves the item, merging with an entry if the lookup
     * finds one, so the basket ends up holding this purchase. It then opens VoucherFragment. A
     * null item shows the promo-code error instead.
     */
    private void addInPanierWithPromo(int countValue, PanierItem panierItem) {
        if (panierItem != null) {

            try {
                new PanierItemDaoImpl(getContext()).deleteAll();
                PanierItem exist = new PanierItemDaoImpl(getContext()).getPanierById(panierItem.getShopItemId());
                if (exist != null) {
                    int newNumber = Integer.parseInt(exist.getShopItemMaxBuy())+countValue;
                    exist.setShopItemMaxBuy(String.valueOf(newNumber));
                    new PanierItemDaoImpl(getActivity()).save(exist);
                } else {
                    new PanierItemDaoImpl(getActivity()).save(panierItem);
                }
            } catch (SQLException e) {
                Logger.e(TAG, e);
            }
            // Navigation happens even when the database step threw, because the catch above only
            // logs.
            mListener.replaceFragment(new VoucherFragment(), true);
        } else {
            displaySnakeBar(getString(R.string.common_error_promo_code_2100));
        }
    }

    @Override
    public void goToDocumentFragment(ShopItem newItem) {

        mListener.replaceFragment(DocumentFragment.newInstance(newItem));
    }

    /**
     * Non-cancelable dialog naming the ticket and listing the documents the user still lacks for
     * it. Both close controls only dismiss the dialog. The understood button opens
     * DocumentFragment for opendeleteDocuemnt and also passes it in a bundle under "shop_item".
     */
    private void showPopupInfo(ShopItem newItem, ShopItem opendeleteDocuemnt) {
        final Dialog dialog = new Dialog(requireContext());
        // The dialog can be closed only through its own buttons, not with the back key.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fragment_popup_info); // Custom view
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvPass = dialog.findViewById(R.id.tv_pass);
        TextView tvAttachements = dialog.findViewById(R.id.tv_attachements);
        TextView tvClose = dialog.findViewById(R.id.tv_close);
        TextView tvUnderstood = dialog.findViewById(R.id.tv_understood);
        ImageView ivClose = dialog.findViewById(R.id.iv_close);

        tvPass.setText(String.format("%s\n%s",
                getString(R.string.popup_doc_info_label_msg2),
                newItem.getShopItemName()
                )
        );
        tvAttachements.setText(getElementsFromShopItem(newItem));

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvUnderstood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extraBundle = new Bundle();
                extraBundle.putParcelable("shop_item", opendeleteDocuemnt);
                mListener.replaceFragment(DocumentFragment.newInstance(opendeleteDocuemnt), extraBundle, true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a newline-separated list of "- name" lines, one for each document whose user copy is
     * absent or not VALID. For example, with a missing ID and a VALID proof of address it returns
     * "- ID". It returns an empty string when every document is valid or there are none.
     */
    private String getElementsFromShopItem(ShopItem shopItem) {
        String elements = "";
        for (UserDocument userDocument : shopItem.getDocuments()) {
            // A null user document counts as missing, just like one with a non-VALID status.
            if (userDocument.getUserDocument() == null || !userDocument.getUserDocument().getStatus().equals(DocumentStatus.VALID)) {
                if (elements.isEmpty()) {
                    elements = String.format("- %s", userDocument.getDocumentTypeName());
                } else {
                    elements = String.format("%s\n- %s", elements, userDocument.getDocumentTypeName());
                }
            }
        }
        return elements;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_SHOP;
    }

    @android.support.annotation.NonNull
    @Override
    public ProductPresenter createPresenter() {
        return this.productPresenter;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_product;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    /**
     * Flattens the product types into mListOfTickets and records a section header at the flat
     * index where each non-empty type starts. For example, types with 2, 0 and 3 items give
     * headers at 0 and 2 over five rows, and the empty type gets no header. A null or empty input
     * shows the empty view instead.
     */
    @Override
    public void showListOfTicket(List<ProductType> productTypeList) {
        List<SimpleSectionedRecyclerViewAdapter.Section> sections =
                new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>();
        mListOfTickets.clear();
        if (productTypeList != null && productTypeList.size() > 0) {
            int sectionPosition = 0;
            for (int index = 0; index < productTypeList.size(); index++) {
                ProductType productType = productTypeList.get(index);
                if (productType.getShopItem().size() != 0) {
                    sections.add(new SimpleSectionedRecyclerViewAdapter.Section(sectionPosition, productType.getProductTypeName()));
                    mListOfTickets.addAll(productType.getShopItem());
                    sectionPosition += productType.getShopItem().size();
                }
            }
            // The inner adapter is notified before being wrapped, so its count matches the
            // refilled list.
            mShopTicketsAdapter.notifyDataSetChanged();
            SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
            // Each call builds a new sectioned adapter around the same ticket adapter and sets it
            // on the RecyclerView, replacing the previous one.
            SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new
                    SimpleSectionedRecyclerViewAdapter(getActivity(), R.layout.section_product,
                    R.id.name_of_tickets_shop_toikcets_fragment, mShopTicketsAdapter);
            mSectionedAdapter.setSections(sections.toArray(dummy));
            productRecycleView.setAdapter(mSectionedAdapter);
            setNonEmptyTicketsVisible();
        } else {
            setEmptyTicketsVisible();
        }
        // Logs the time elapsed since onViewCreated, including the token wait and the network or
        // database load.
        long afterRequesting = System.currentTimeMillis();
        Timber.tag(TAG).d("getting tickets on the view (" + (afterRequesting - beforeRequestingTicketsFromBO) + ") began : " + beforeRequestingTicketsFromBO +
                " ended : " + afterRequesting);
    }

    /**
     * Shows the network-error confirmation dialog after a one-second delay, using the activity
     * captured at call time. The empty view is shown immediately, without waiting for the dialog.
     */
    @Override
    public void showErrorTicketNumber() {
        final Activity activity = getActivity();
        if (activity != null) {
            Handler mHandler = new Handler();

            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            DilaogHelper.showDialogWithConfirmation(activity, "",
                                    activity.getString(R.string.common_alert_network_error),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    });
                        }
                    }, 1000);

        }
        setEmptyTicketsVisible();
    }

    /**
     * Opens the basket only when it holds at least one item; otherwise it shows an empty-cart
     * snackbar.
     */
    public void goToPanier(View view) {
        if (AppUtils.panierBadgeCount(getContext()) > 0) {
            mListener.replaceFragment(PanierFragment.newInstance(), true);
        } else {
            displaySnakeBar(getString(R.string.cart_empty_cart));
            Logger.d(TAG, "Lorsuque le panier est vide, il faut pas que cet évennement puisse se déclancher !");
        }
    }

    /**
     * Shows the list, hides the empty message and refreshes the basket button.
     */
    private void setNonEmptyTicketsVisible() {
        productRecycleView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        updateFabBasket();
    }

    /**
     * Hides the list, shows the empty message and refreshes the basket button.
     */
    private void setEmptyTicketsVisible() {
        productRecycleView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        updateFabBasket();
    }

    /**
     * Chooses between the list and the empty view by whether any tickets are currently loaded.
     */
    @Override
    protected void updateMapUI() {
        if (mListOfTickets != null && mListOfTickets.size() > 0) {
            setNonEmptyTicketsVisible();
        } else {
            setEmptyTicketsVisible();
        }
        updateFabBasket();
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
    public void onDestroyView() {
        super.onDestroyView();
        fabToMap.setVisibility(View.GONE);
    }

    @Override
    protected void updateNonMapUI() {
        updateFabBasket();
    }

    @Override
    public void onDestroy() {
        // The identity check keeps a newer instance created by newInstance from being dropped when
        // an older fragment is destroyed.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
