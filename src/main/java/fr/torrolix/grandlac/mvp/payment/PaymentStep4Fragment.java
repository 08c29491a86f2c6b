/*
 * Runs the last checkout step: it lists the cart items, places the order through the presenter,
 * then loads the returned payment page into a web view. Choices from earlier steps arrive in the
 * fragment arguments or saved state, are copied into fields by restoreFromBundle, and are passed
 * to the presenter's placeOrder as they are. onViewCreated must restore these fields first,
 * because the cart list, progress header and order call all read them. When the order succeeds the
 * presenter calls loadUrl, which keeps paymentUrl so that a re-created view reloads that page
 * instead of ordering again; the web view callbacks then report error, cancel or success back
 * here.
 */
package fr.torrolix.grandlac.mvp.payment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.CartItemsAdapterStep4;
import fr.torrolix.grandlac.callback.PaymentWebViewCallback;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.PaymentProgressHelper;
import fr.torrolix.grandlac.helper.ProfilHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.grandlac.views.CustomWebView;
import fr.torrolix.grandlac.views.CustomWebviewOnTouchListener;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PaymentStep4Fragment extends BaseFragment<PaymentStep4View, PaymentStep4Presenter, PaymentStep4Fragment.OnFragmentInteractionListener> implements PaymentStep4View, PaymentWebViewCallback {
    /**
     * Shared instance handed out by getInstance; each newInstance call replaces it, and onDestroy
     * clears it only while it still points to the fragment being destroyed.
     */
    static PaymentStep4Fragment mFragment = null;
    /**
     * When true the cart list is hidden and the "more" icon is shown; false, the starting value,
     * shows the list and the "less" icon. onClick flips it.
     */
    private boolean moreButtonShowed = false;
    RecyclerView cartItemsRecyclerView;

    CustomWebView paymentWebview;

    LinearLayout nestedLinearLayout;

    ImageView moreButton;
    ImageView lessButton;

    List<PanierItem> panierItemList = new ArrayList<>();
    private CartItemsAdapterStep4 mCartItemsAdapter;
    private boolean savingNewCard;
    private String cardIdToUseForPayment = null;
    /**
     * Field values entered in step 1, keyed by shop item and then by field; sent with the order
     * and also handed to the cart adapter.
     */
    private HashMap<String, HashMap<String, String>> valuesMapByShopItem = new HashMap<>();
    /**
     * Shipping method from step 2; only the value 1 carries shippingAddress through the bundles
     * and into the order call.
     */
    private Integer shipping = null;
    private UserAddress shippingAddress = null;
    /**
     * Number of payments from step 3; BIC and IBAN reach the order call only when this is above 1.
     */
    private Integer installments = null;
    private String bankInfosBic = null;
    private String bankInfosIban = null;
    /**
     * Active checkout steps, used by the progress header and by cancelPaymentTunnel to unwind the
     * back stack.
     */
    private ArrayList<Integer> activatedSteps;
    /**
     * The payment page of the order placed here. A re-created view loads it again instead of
     * placing a second order.
     */
    private String paymentUrl = null;

    /**
     * True between onPageStarted and onPageFinished of the payment page; the same object is shared
     * with the touch listener installed in loadUrl.
     */
    AtomicBoolean isWebviewLoading = new AtomicBoolean(false);

    @Override
    public PaymentStep4Presenter createPresenter() {
        return new PaymentStep4Presenter();
    }

    @Override
    protected boolean applyDefaultPadding() {
        return false;
    }

    @Override
    protected void bindViews(View view) {
        cartItemsRecyclerView = view.findViewById(R.id.overall_items_recycle_view);
        paymentWebview = view.findViewById(R.id.payment_webview);
        nestedLinearLayout = view.findViewById(R.id.nested_linear_layout);
        moreButton = view.findViewById(R.id.facture_button_more);
        lessButton = view.findViewById(R.id.facture_button_less);
        View moreAndLessButton = view.findViewById(R.id.facture_button_more_less_layout);

        // All three views share one listener, so tapping any of them toggles the cart list the
        // same way.
        View.OnClickListener listener = v -> onClick(v);
        lessButton.setOnClickListener(listener);
        moreButton.setOnClickListener(listener);
        moreAndLessButton.setOnClickListener(listener);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_payment_step4;
    }

    @Override
    public Integer getTitle() {
        return R.string.checkout_informations_label_payement;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return null;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public boolean isProfilePictureDisplayed() {
        return true;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }

    /**
     * Builds the shared instance from these values only when none exists; if one exists it is
     * returned with its old arguments and the values passed here are not used.
     */
    public static PaymentStep4Fragment getInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps, HashMap<String, HashMap<String, String>> valuesMapByShopItem, Integer shipping,
                                                   UserAddress shippingAddress,
                                                   Integer installments, String bankInfosBic, String bankInfosIban) {
        if (mFragment == null) {
            newInstance(savingNewCard, activatedSteps, valuesMapByShopItem, shipping, shippingAddress, installments, bankInfosBic, bankInfosIban);
        }
        return mFragment;

    }

    public static PaymentStep4Fragment newInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps, HashMap<String, HashMap<String, String>> valuesMapByShopItem, Integer shipping,
                                                   UserAddress shippingAddress,
                                                   Integer installments, String bankInfosBic, String bankInfosIban) {
        return newInstance(savingNewCard, activatedSteps, null, valuesMapByShopItem, shipping, shippingAddress, installments, bankInfosBic, bankInfosIban);
    }

    /**
     * Builds a new fragment, makes it the shared instance and packs each non-null value into its
     * arguments under the keys restoreFromBundle reads. The address is stored only when shipping
     * is 1, and BIC and IBAN only when installments is above 1: with installments 1 both are
     * dropped even if given.
     */
    public static PaymentStep4Fragment newInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps, String cardIdToUseForPayment, HashMap<String, HashMap<String, String>> valuesMapByShopItem, Integer shipping,
                                                   UserAddress shippingAddress,
                                                   Integer installments, String bankInfosBic, String bankInfosIban) {
        mFragment = new PaymentStep4Fragment();
        Bundle args = new Bundle();
        if (cardIdToUseForPayment != null) {
            args.putString("INTENT_PAYMENT_CARD_TO_USE_ID", cardIdToUseForPayment);
        }
        args.putBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", savingNewCard);
        if (activatedSteps != null) {
            args.putIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS", activatedSteps);
        }
        if (valuesMapByShopItem != null) {
            args.putSerializable("INTENT_PAYMENT_FIELDS_STEP1", valuesMapByShopItem);
        }
        if (shipping != null) {
            args.putInt("INTENT_PAYMENT_METHODE_STEP2", shipping);
        }
        if (shipping != null && shipping == 1 && shippingAddress != null) {
            args.putParcelable("INTENT_PAYMENT_METHODE_ADDRESS_STEP2", shippingAddress);
        }
        if (installments != null) {
            args.putInt("INTENT_PAYMENT_INSTALLMENTS_STEP3", installments);
            if (installments > 1) {
                if (bankInfosBic != null) {
                    args.putString("INTENT_PAYMENT_BANK_INFOS_BIC_STEP3", bankInfosBic);
                }
                if (bankInfosIban != null) {
                    args.putString("INTENT_PAYMENT_BANK_INFOS_IBAN_STEP3", bankInfosIban);
                }
            }
        }
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nestedLinearLayout.setDrawingCacheEnabled(false);
        // Arguments take precedence over the saved instance state
        Bundle argBundle = getArguments();
        // With arguments present the saved state is not read here, except for the payment URL
        // below; onViewStateRestored runs after this method and re-reads the saved state, but the
        // order choice below has already used these fields.
        if (argBundle != null) {
            restoreFromBundle(argBundle);
        } else if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }

        ProfilHelper.initHeader(view, getActivity());
        // Marks this screen as step 4 within activatedSteps for the progress header.
        PaymentProgressHelper.setCurrentStep(getActivity().getApplicationContext(), view, 4, activatedSteps);
        // An empty cart makes updateShopItems call cancelPaymentTunnel, which unwinds the checkout
        // back stack.
        initShopItems();
        updateMoreLessButton();
        // Sets up the web view with this fragment as its PaymentWebViewCallback, so
        // onPaymentError, onPaymentCancel and onPaymentSuccess are reached from it; this must
        // happen before loadUrl runs.
        AppUtils.getPaymentWebView(getContext(), paymentWebview, this);

        // Launch the web service once the webview has been set up, unless an order was placed
        if (paymentUrl == null && savedInstanceState != null) {
            paymentUrl = savedInstanceState.getString("INTENT_PAYMENT_URL_STEP4");
        }
        // A saved payment URL reloads its page; otherwise a chosen stored card pays; otherwise a
        // new card is used, savingNewCard telling the server whether to keep it.
        if (paymentUrl != null) {
            loadUrl(paymentUrl);
        } else if (cardIdToUseForPayment != null) {
            placeOrder(cardIdToUseForPayment);
        } else {
            placeOrder(savingNewCard);
        }

    }

    /**
     * Sends no card id, so the presenter receives savingNewCard; the cart is read fresh from the
     * database and is null if that read fails.
     */
    private void placeOrder(boolean savingNewCard) {
        presenter.placeOrder((BaseActivityView) getActivity(), getPanier(), valuesMapByShopItem, shipping,
                shippingAddress,
                installments, bankInfosBic, bankInfosIban, savingNewCard, null);
    }

    /**
     * Sends the stored card id with a null savingNewCard, the reverse of the other overload.
     */
    private void placeOrder(String cardIdToUseForPayment) {
        presenter.placeOrder((BaseActivityView) getActivity(), getPanier(), valuesMapByShopItem, shipping,
                shippingAddress,
                installments, bankInfosBic, bankInfosIban, null, cardIdToUseForPayment);
    }

    @Override
    public void loadUrl(String url){
        paymentUrl = url;
        paymentWebview.setOnTouchListener(new CustomWebviewOnTouchListener(paymentWebview, isWebviewLoading));
        paymentWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isWebviewLoading.set(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWebviewLoading.set(false);
            }
        });
        paymentWebview.setVisibility(View.VISIBLE);
        paymentWebview.loadUrl(url);
    }

    /**
     * Copies each key present into its field; an absent key leaves the field unchanged, except
     * savingNewCard, which falls back to false. A null bundle changes nothing.
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("INTENT_PAYMENT_CARD_TO_USE_ID")) {
                this.cardIdToUseForPayment = savedInstanceState.getString("INTENT_PAYMENT_CARD_TO_USE_ID");
            }
            this.savingNewCard = savedInstanceState.getBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", false);
            if (savedInstanceState.containsKey("INTENT_PAYMENT_ACTIVATED_STEPS")) {
                activatedSteps = savedInstanceState.getIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS");
            }
            if (savedInstanceState.containsKey("INTENT_PAYMENT_FIELDS_STEP1")) {
                valuesMapByShopItem = (HashMap<String, HashMap<String, String>>) savedInstanceState.getSerializable("INTENT_PAYMENT_FIELDS_STEP1");
            }
            if (savedInstanceState.containsKey("INTENT_PAYMENT_METHODE_STEP2")) {
                shipping = savedInstanceState.getInt("INTENT_PAYMENT_METHODE_STEP2");
                // The address is read only for shipping 1, matching how newInstance and
                // onSaveInstanceState write it.
                if (shipping == 1 && savedInstanceState.containsKey("INTENT_PAYMENT_METHODE_ADDRESS_STEP2")) {
                    shippingAddress = savedInstanceState.getParcelable("INTENT_PAYMENT_METHODE_ADDRESS_STEP2");
                }
            }
            if (savedInstanceState.containsKey("INTENT_PAYMENT_INSTALLMENTS_STEP3")) {
                installments = savedInstanceState.getInt("INTENT_PAYMENT_INSTALLMENTS_STEP3");
                if (savedInstanceState.containsKey("INTENT_PAYMENT_BANK_INFOS_BIC_STEP3")) {
                    bankInfosBic = savedInstanceState.getString("INTENT_PAYMENT_BANK_INFOS_BIC_STEP3");
                }
                if (savedInstanceState.containsKey("INTENT_PAYMENT_BANK_INFOS_IBAN_STEP3")) {
                    bankInfosIban = savedInstanceState.getString("INTENT_PAYMENT_BANK_INFOS_IBAN_STEP3");
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeping the URL lets a re-created view reload the payment page rather than place a
        // second order.
        if (paymentUrl != null) {
            outState.putString("INTENT_PAYMENT_URL_STEP4", paymentUrl);
        }
        if (cardIdToUseForPayment != null) {
            outState.putString("INTENT_PAYMENT_CARD_TO_USE_ID", cardIdToUseForPayment);
        }
        outState.putBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", savingNewCard);
        if (valuesMapByShopItem != null) {
            outState.putSerializable("INTENT_PAYMENT_FIELDS_STEP1", valuesMapByShopItem);
        }
        if (activatedSteps != null) {
            outState.putIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS", activatedSteps);
        }
        if (shipping != null) {
            outState.putInt("INTENT_PAYMENT_METHODE_STEP2", shipping);
        }
        if (shipping != null && shipping == 1 && shippingAddress != null) {
            outState.putParcelable("INTENT_PAYMENT_METHODE_ADDRESS_STEP2", shippingAddress);
        }
        if (installments != null) {
            outState.putInt("INTENT_PAYMENT_INSTALLMENTS_STEP3", installments);
        }
        // Unlike newInstance, BIC and IBAN are saved whatever installments is; the presenter still
        // drops them when installments is 1 or less.
        if (bankInfosBic != null) {
            outState.putString("INTENT_PAYMENT_BANK_INFOS_BIC_STEP3", bankInfosBic);
        }
        if (bankInfosIban != null) {
            outState.putString("INTENT_PAYMENT_BANK_INFOS_IBAN_STEP3", bankInfosIban);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated and re-reads the saved state over the fields; restoreFromBundle
        // ignores a null bundle.
        restoreFromBundle(savedInstanceState);

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Reads every cart row from the local database; on an SQL error it logs and returns null.
     */
    private List<PanierItem> getPanier() {
        try {
            return new PanierItemDaoImpl(getContext()).getAll();
        } catch (SQLException e) {
            Log.e("getPanier", e.getMessage(), e);
        }
        return null;
    }

    /*
    WEB VIEW
     */
    @Override
    public void onPaymentError() {
        // The callback can arrive after the fragment has left its activity, and getString needs
        // one.
        if (getActivity() != null) {
            displaySnakeBar(getString(R.string.common_error_lemonway_payment));
        }
    }

    @Override
    public void onPaymentCancel() {
        if (getActivity() != null) {
            cancelPaymentTunnel();
        }
    }

    @Override
    public void onPaymentSuccess() {
        // The presenter returns at once if the activity is null, and skips the redirect without a
        // fragment manager.
        presenter.updateWalletAfterSuccessfulPayment((BaseActivityView) getActivity(), getFragmentManager());
    }

    /**
     * Refills panierItemList in place, since the adapter holds that same list. Returns true only
     * for a non-empty cart; an empty cart cancels the checkout and returns false, and a database
     * error is logged and returns false without cancelling.
     */
    private boolean updateShopItems() {
        panierItemList.clear();
        try {
            panierItemList.addAll(new PanierItemDaoImpl(getContext()).getAll());
            if (panierItemList.isEmpty()) {
                cancelPaymentTunnel();
                return false;
            }else{
                return true;
            }
        } catch (SQLException e) {
            Log.e("PaymentStep4Fragment", e.getMessage(), e);
        }
        return false;
    }

    @Override
    public void cancelPaymentTunnel() {
        try {
            // Unwinds the back stack from step 4 according to activatedSteps; any exception,
            // including one from a missing activity, is logged and swallowed.
            RedirectionTickethelper.removeBackStack(getActivity().getSupportFragmentManager(), activatedSteps, 4);
        } catch (Exception e) {
            Log.e("Redirection", e.getMessage(), e);
        }
    }

    public void onClick(View view) {
        moreButtonShowed = !moreButtonShowed;
        updateMoreLessButton();
    }

    /**
     * Example: with moreButtonShowed false, the less icon and the cart list are visible and the
     * more icon is gone; true reverses all three.
     */
    private void updateMoreLessButton() {
        moreButton.setVisibility(moreButtonShowed ? View.VISIBLE : View.GONE);
        lessButton.setVisibility(moreButtonShowed ? View.GONE : View.VISIBLE);
        cartItemsRecyclerView.setVisibility(moreButtonShowed ? View.GONE : View.VISIBLE);
    }

    private void initShopItems() {
        // The list and adapter are set up only when the cart holds items.
        if(updateShopItems()) {
            cartItemsRecyclerView.setHasFixedSize(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            cartItemsRecyclerView.setLayoutManager(linearLayoutManager);
            mCartItemsAdapter = new CartItemsAdapterStep4(valuesMapByShopItem, panierItemList, getContext());
            cartItemsRecyclerView.setAdapter(mCartItemsAdapter);
        }
    }

    @Override
    public void onDestroy() {
        // Clears only a matching instance, so one newer fragment built by newInstance is not
        // dropped when an older one is destroyed.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
