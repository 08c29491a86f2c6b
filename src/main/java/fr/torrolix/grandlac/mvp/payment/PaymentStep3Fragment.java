/*
 * Runs the third checkout step: it lists the cart items stored in the local database, lets the
 * user choose payment mode 1 or 3, and for mode 3 asks for a BIC and an IBAN before enabling the
 * button that opens step 4. Data from earlier steps arrives in the arguments bundle built by
 * newInstance: the saving flag, activated steps, per-shop-item field values, shipping mode and
 * address, and an optional card id. That data is read in onViewCreated and onViewStateRestored,
 * written back in onSaveInstanceState, and passed on to step 4. The radio group, the two text
 * watchers and checkAll all share the installments field, which decides whether the button is
 * enabled. A static field keeps the last created instance for getInstance and is cleared in
 * onDestroy.
 */
package fr.torrolix.grandlac.mvp.payment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.CartItemsAdapterStep3;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.PaymentProgressHelper;
import fr.torrolix.grandlac.helper.ProfilHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.listeners.CartItemListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the CartItemListener for its adapter, so a delete requested from a row comes back
 * to deletePanierItem.
 */
public class PaymentStep3Fragment extends BaseFragment<PaymentStep3View, PaymentStep3Presenter,
        PaymentStep3Fragment.OnFragmentInteractionListener> implements PaymentStep3View,
        CartItemListener {

    /**
     * Last instance built by newInstance, which getInstance hands back.
     */
    static PaymentStep3Fragment mFragment;
    RecyclerView cartItemsRecyclerView;
    View profilePanel;

    /**
     * The adapter receives this same list object, so updateShopItems refills it in place instead
     * of replacing it.
     */
    List<PanierItem> panierItemList = new ArrayList<>();
    int toolbarHeight = 0;
    int profilePanelOriginalHeight = 0;
    private CartItemsAdapterStep3 mCartItemsAdapter;

    /**
     * Optional card id; when it is null the key is left out of every bundle written here.
     */
    private String cardIdToUseForPayment = null;
    private boolean savingNewCard;

    // Activated step keys and values.
    private ArrayList<Integer> activatedSteps;
    /**
     * Field values from step 1, grouped by shop item; replaced as a whole whenever a bundle
     * carries them.
     */
    private HashMap<String, HashMap<String, String>> valuesMapByShopItem = new HashMap<>();

    // Shipping methode from step 2.
    private Integer shipping = null;
    /**
     * Only read from or written to a bundle when shipping is 1.
     */
    private UserAddress shippingAddress = null;
    // Payement methode for step 3.
    private Integer installments = null;

    // Layout element
    protected RelativeLayout fieldsRelativeLayout;
    protected RelativeLayout fieldsType3Container;
    protected RadioButton fieldsType1Radio;
    protected RadioButton fieldsType3Radio;
    protected RadioGroup fieldsTypeGroup;
    protected TextInputLayout bicTextInputLayout;
    protected TextInputEditText bicTextInputEditText;
    protected TextInputLayout ibanTextInputLayout;
    protected TextInputEditText ibanTextInputEditText;
    NestedScrollView scrollView;

    Button button;
    /**
     * Set once the scroll to the bank fields has run, and reset on each radio change, so
     * scrollDown scrolls once per selection of mode 3.
     */
    boolean scrolled = false;

    @Override
    protected boolean applyDefaultPadding() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_payment_step3;
    }

    @Override
    protected void bindViews(View view) {
        profilePanel = view.findViewById(R.id.included_panel_profile);
        cartItemsRecyclerView = view.findViewById(R.id.cart_items_recycle_view);

        fieldsRelativeLayout = view.findViewById(R.id.view_holder_panier_fields);
        fieldsType3Container = view.findViewById(R.id.view_holder_panier_fields_type3);

        fieldsType1Radio = view.findViewById(R.id.checkout_validate_payement_type_1_payement);
        fieldsType3Radio = view.findViewById(R.id.checkout_validate_payement_type_3_payement);
        fieldsTypeGroup = view.findViewById(R.id.checkout_validate_payement_type);
        bicTextInputLayout = view.findViewById(R.id.view_holder_panier_fields_type3_bic_layout);
        bicTextInputEditText = view.findViewById(R.id.view_holder_panier_fields_type3_bic_input);
        ibanTextInputLayout = view.findViewById(R.id.view_holder_panier_fields_type3_iban_layout);
        ibanTextInputEditText = view.findViewById(R.id
                .view_holder_panier_fields_type3_iban_input);
        button = view.findViewById(R.id.button);

        scrollView = view.findViewById(R.id.main_scrollable_view);

        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToStep4(view);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        // Arguments take priority over saved state here. onViewStateRestored runs after this
        // method and applies saved state again on top, so after a recreation the values from
        // onSaveInstanceState win.
        if (arguments != null) {
            restoreFromBundle(arguments);
        } else if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }

        ProfilHelper.initHeader(view, getActivity());

        PaymentProgressHelper.setCurrentStep(getActivity().getApplicationContext(), view, 3,
                activatedSteps);

        // Read before any radio selection toggles the panel, so both toggles receive the layout's
        // original height.
        profilePanelOriginalHeight = profilePanel.getLayoutParams().height;
        // mListener must already be attached at this point; its default padding is used as the
        // toolbar height for the panel toggles.
        toolbarHeight = mListener.getDefaultPaddingForFragment();

        // Must come after the two heights above, because the radio listener it installs passes
        // them on.
        initShopItems();

        bicTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed before the required check and before checkAll validates it.
                if (wacherEnabled) {
                    presenter.checkRequired(getContext(), bicTextInputLayout, editable.toString()
                            .trim(), true);
                    // Updates the button on every edit, so with mode 3 selected and a valid IBAN,
                    // finishing a valid BIC enables it at once.
                    checkAll();
                }

            }
        });

        ibanTextInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (wacherEnabled) {
                    // Works like the BIC watcher, so either field can be the last one made valid.
                    presenter.checkRequired(getContext(), ibanTextInputLayout, editable.toString()
                            .trim(), true);
                    checkAll();
                }
            }
        });
        // Sets the first button state: when no installments value was restored, installments is
        // null and the button starts disabled.
        checkAll();
    }

    /**
     * Restores the payment values from the bundle/arguments
     *
     * @param bundle the bundle holding the values, may be null
     */
    private void restoreFromBundle(Bundle bundle) {
        // Accepts null, which onViewStateRestored passes on a first creation with no saved state.
        if (bundle != null) {
            // A value is applied only when its key is present, so a bundle without that key keeps
            // the current field value; the saving flag is the exception and falls back to false.
            if (bundle.containsKey("INTENT_PAYMENT_CARD_TO_USE_ID")) {
                cardIdToUseForPayment = bundle.getString("INTENT_PAYMENT_CARD_TO_USE_ID");
            }
            savingNewCard = bundle.getBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", false);
            if (bundle.containsKey("INTENT_PAYMENT_ACTIVATED_STEPS")) {
                activatedSteps = bundle.getIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS");
            }
            // Recup values from step1.
            if (bundle.containsKey("INTENT_PAYMENT_FIELDS_STEP1")) {
                valuesMapByShopItem = (HashMap<String, HashMap<String, String>>) bundle.getSerializable("INTENT_PAYMENT_FIELDS_STEP1");
            }
            // Recup shipping methode from step 2
            if (bundle.containsKey("INTENT_PAYMENT_METHODE_STEP2")) {
                shipping = bundle.getInt("INTENT_PAYMENT_METHODE_STEP2");
                // The address is read only for shipping mode 1; for any other mode shippingAddress
                // keeps its current value.
                if (shipping == 1 && bundle.containsKey("INTENT_PAYMENT_METHODE_ADDRESS_STEP2")) {
                    shippingAddress = bundle.getParcelable("INTENT_PAYMENT_METHODE_ADDRESS_STEP2");
                }
            }

            // Recup payement methode for step 3
            if (bundle.containsKey("INTENT_PAYMENT_INSTALLMENTS_STEP3")) {
                // Comes only from saved state after a recreation. newInstance never sets this key,
                // so a new fragment starts with no payment mode and a disabled button.
                installments = bundle.getInt("INTENT_PAYMENT_INSTALLMENTS_STEP3");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the keys that restoreFromBundle reads, so a recreated fragment gets back the step
        // data and the chosen payment mode.
        if (cardIdToUseForPayment != null) {
            outState.putString("INTENT_PAYMENT_CARD_TO_USE_ID", cardIdToUseForPayment);
        }
        outState.putBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", savingNewCard);
        // Recup from step 1.
        if (valuesMapByShopItem != null) {
            outState.putSerializable("INTENT_PAYMENT_FIELDS_STEP1", valuesMapByShopItem);
        }
        if (activatedSteps != null) {
            outState.putIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS", activatedSteps);
        }

        // Recup shipping methode from step 2
        if (shipping != null) {
            outState.putInt("INTENT_PAYMENT_METHODE_STEP2", shipping);
        }

        // Follows the same rule as reading: the address is kept only for shipping mode 1.
        if (shipping != null && shipping == 1 && shippingAddress != null) {
            outState.putParcelable("INTENT_PAYMENT_METHODE_ADDRESS_STEP2", shippingAddress);
        }

        if (installments != null) {
            outState.putInt("INTENT_PAYMENT_INSTALLMENTS_STEP3", installments);
        }
        if (bicTextInputEditText != null) {
            outState.putString("INTENT_PAYMENT_BANK_INFOS_BIC_STEP3", bicTextInputEditText.getText().toString());
        }
        if (ibanTextInputEditText != null) {
            outState.putString("INTENT_PAYMENT_BANK_INFOS_IBAN_STEP3", ibanTextInputEditText.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so values saved here override those taken from the arguments;
        // on a first creation the bundle is null and restoreFromBundle ignores it.
        restoreFromBundle(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }


    private void initShopItems() {
        // Loads the cart before the adapter is built, so the adapter starts with the current rows.
        updateShopItems();
        fieldsTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Mode 1 needs no bank details: the bank fields are hidden, and checkAll enables
                // the button because installments is now set.
                if (i == R.id.checkout_validate_payement_type_1_payement) {
                    scrolled = false;
                    ProfilHelper.toggleProfilePanel(false, profilePanel,
                            profilePanelOriginalHeight, toolbarHeight);
                    fieldsType3Container.setVisibility(View.GONE);
                    selectPaymentMode(1);
                    checkAll();
                } else if (i == R.id.checkout_validate_payement_type_3_payement) {
                    // Mode 3 shows the bank fields. Once the panel toggle completes, the view
                    // scrolls to the bottom to bring those fields into view, and the button stays
                    // disabled until both BIC and IBAN pass.
                    scrolled = false;
                    ProfilHelper.toggleProfilePanel(true, profilePanel,
                            profilePanelOriginalHeight, toolbarHeight, new CompletListener() {
                                @Override
                                public void onComplete(Object... params) {
                                    scrollDown();
                                }

                                @Override
                                public void onError(String error) {

                                }
                            });
                    fieldsType3Container.setVisibility(View.VISIBLE);
                    selectPaymentMode(3);
                    checkAll();
                }
            }

        });


        // The list changes size after deletions, so fixed size is turned off.
        cartItemsRecyclerView.setHasFixedSize(false);
        cartItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCartItemsAdapter = new CartItemsAdapterStep3(panierItemList, getContext(), this);
        cartItemsRecyclerView.setAdapter(mCartItemsAdapter);
    }

    private void updateShopItems() {
        // Rebuilds the list from the database each time, keeping the same list object the adapter
        // holds.
        panierItemList.clear();
        try {
            panierItemList.addAll(new PanierItemDaoImpl(getContext()).getAll());
            // With an empty cart this step is left: the back stack is unwound through
            // RedirectionTickethelper, passing the activated steps and 2.
            if (panierItemList.isEmpty()) {
                RedirectionTickethelper.removeBackStack(getActivity()
                        .getSupportFragmentManager(), activatedSteps, 2);
            }
        } catch (SQLException e) {
            Log.e(PaymentStep3Fragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Returns the shared instance of this fragment, creating it with the provided
     * parameters if none exists yet.
     *
     * @return The instance of this fragment.
     */
    public static PaymentStep3Fragment getInstance(boolean savingNewCard, ArrayList<Integer>
            activatedSteps, HashMap<String, HashMap<String, String>> valuesMapByShopItem,
                                                   Integer shipping, UserAddress shippingAddress) {
        // The parameters are used only when no instance exists; otherwise the existing instance is
        // returned with its old arguments, so a call with a different shipping mode still gets the
        // earlier values.
        if (mFragment == null) {
            mFragment = newInstance(savingNewCard, activatedSteps, valuesMapByShopItem,
                    shipping, shippingAddress);
        }
        return mFragment;
    }


    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param cardIdToUseForPayment id of the card to use, may be null
     * @return A new instance of this fragment.
     */
    public static PaymentStep3Fragment newInstance(boolean savingNewCard, ArrayList<Integer>
            activatedSteps, String
                                                           cardIdToUseForPayment,
                                                   HashMap<String, HashMap<String, String>>
                                                           valuesMapByShopItem, Integer shipping, UserAddress shippingAddress) {

        // Always replaces the shared instance, so a later getInstance returns this new one.
        mFragment = new PaymentStep3Fragment();
        Bundle bundle = new Bundle();

        // Null values are left out, so the containsKey checks in restoreFromBundle skip them.
        if (cardIdToUseForPayment != null) {
            bundle.putString("INTENT_PAYMENT_CARD_TO_USE_ID",
                    cardIdToUseForPayment);
        }
        bundle.putBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", savingNewCard);

        // Activated steps
        if (activatedSteps != null) {
            bundle.putIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS",
                    activatedSteps);
        }
        // Recup values step1.
        if (valuesMapByShopItem != null) {
            bundle.putSerializable("INTENT_PAYMENT_FIELDS_STEP1", valuesMapByShopItem);
        }

        // Recup shipping methode from step 2
        if (shipping != null) {
            bundle.putInt("INTENT_PAYMENT_METHODE_STEP2", shipping);
        }

        // For example, shipping 2 together with an address puts no address in the bundle.
        if (shipping != null && shipping == 1 && shippingAddress != null) {
            bundle.putParcelable("INTENT_PAYMENT_METHODE_ADDRESS_STEP2", shippingAddress);
        }

        mFragment.setArguments(bundle);
        return mFragment;
    }

    public static PaymentStep3Fragment newInstance(boolean savingNewCard, ArrayList<Integer>
            activatedSteps, HashMap<String, HashMap<String, String>>
                                                           valuesMapByShopItem, Integer shipping, UserAddress shippingAddress) {
        // Same as the full factory with no card id, so the card key is absent from the arguments.
        return newInstance(savingNewCard, activatedSteps, null, valuesMapByShopItem, shipping, shippingAddress);
    }

    @Override
    public PaymentStep3Presenter createPresenter() {
        return new PaymentStep3Presenter();
    }

    /**
     * Deletes the cart item at the given position
     */
    @Override
    public void deletePanierItem(int position) {
        // Positions at or beyond the list size are ignored.
        if (panierItemList != null && panierItemList.size() > position) {
            try {
                // The row is first removed from the in-memory list and then deleted from the
                // database. The reload that follows rebuilds the list from the database, so if the
                // delete failed the item shows up again.
                new PanierItemDaoImpl(getContext()).delete(panierItemList.remove(position));
            } catch (SQLException e) {
                Log.e(PaymentStep3Fragment.class.getSimpleName(), e.getMessage(), e);
            }
            updateShopItems();
            // The adapter gets the same list object after the reload. If the cart became empty,
            // updateShopItems has already started the back-stack redirect.
            mCartItemsAdapter.updateData(panierItemList);
        }
    }

    @Override
    public boolean isProfilePictureDisplayed() {
        return true;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return null;
    }

    @Override
    public Integer getTitle() {
        return R.string.checkout_informations_label_payement;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }


    /**
     * Interaction listener of this fragment.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }

    public void goToStep4(View view) {
        // The bank fields are read in every mode; in mode 1 they are hidden but may still hold
        // text, which is passed on trimmed.
        RedirectionTickethelper.openPaymentFromStep3(savingNewCard,
                activatedSteps, (BaseActivityView) getActivity(), valuesMapByShopItem, shipping,
                shippingAddress, installments,
                bicTextInputEditText.getText().toString().trim(),
                ibanTextInputEditText.getText().toString().trim());
    }

    private boolean checkAll() {
        // Button rule: with no mode the button is disabled, with mode 1 it is enabled, and with
        // mode 3 both checks must pass. If the BIC check fails, the IBAN check is not run.
        boolean allOk = installments != null;
        if (allOk && installments == 3) {
            allOk = presenter.checkBIC(getContext(), bicTextInputLayout,
                    bicTextInputEditText.getText().toString().trim(), false) && presenter
                    .checkIBAN(getContext(), ibanTextInputLayout, ibanTextInputEditText.getText()
                            .toString().trim(), false);
        }
        // Uses button without a null check, so this method relies on bindViews having found it.
        button.setEnabled(allOk);
        return allOk;
    }

    public void selectPaymentMode(int mode) {
        // Only records the mode; the radio listener calls checkAll afterwards to update the
        // button.
        installments = mode;
    }

    public void scrollDown() {
        if (!scrolled) {
            // Posted so the scroll runs after the pending layout pass that makes the bank fields
            // visible.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    scrolled = true;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared reference only when it still points to this fragment, so destroying an
        // older instance leaves a newer one from newInstance in place.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
