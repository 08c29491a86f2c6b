/*
 * Drives the second payment step, where the user picks one of three payment methods and, for
 * method 2 only, types an address. A static slot keeps the last built instance so getInstance can
 * reuse it. Checkout data from earlier steps arrives in the arguments bundle, is restored in
 * onViewCreated, is restored again from saved state in onViewStateRestored, and is written back in
 * onSaveInstanceState. Each tap on a method row sets selectedPaymentMethod and the radio images,
 * and each tap or address edit re-checks whether the next button is enabled. nextStep turns the
 * choice into a shipping code and an optional address and hands them, with the earlier data, to
 * RedirectionTickethelper.
 */
package fr.torrolix.grandlac.mvp.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.PaymentProgressHelper;
import fr.torrolix.grandlac.helper.ProfilHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.grandlac.views.widgets.Button;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment is its own view for PaymentStep2Presenter; the inherited presenter field supplies
 * checkRequired, and the inherited mListener supplies the toolbar height used by the profile panel
 * toggles.
 */
public class PaymentStep2Fragment extends BaseFragment<PaymentStep2View, PaymentStep2Presenter, PaymentStep2Fragment.OnFragmentInteractionListener> implements PaymentStep2View {

    /**
     * Holds the fragment most recently built by newInstance, until it is destroyed, so getInstance
     * can hand back that same object.
     */
    static PaymentStep2Fragment mFragment = null;
    /**
     * Step numbers handed to PaymentProgressHelper with current step 2 and forwarded unchanged by
     * nextStep; stays null when neither the arguments nor the saved state hold them.
     */
    private ArrayList<Integer> activatedSteps;

    TextInputEditText payment_street_number;
    TextInputEditText payment_zip_code;
    TextInputEditText payment_city;
    TextInputEditText payment_street;
    TextInputLayout layout_payment_street_number;
    TextInputLayout layout_payment_zip_code;
    TextInputLayout layout_payment_city;
    TextInputLayout layout_payment_street;
    LinearLayout selectPaymentMethod1;
    LinearLayout selectPaymentMethod2;
    LinearLayout selectPaymentMethod3;
    View profilePanel;
    ImageView button_radio_payment_method1;
    ImageView button_radio_payment_method2;
    ImageView button_radio_payment_method3;
    LinearLayout selectPaymentAddressContainer;
    Button buttonGO;

    ScrollView scrollView;

    /**
     * Stays 0 until a row is tapped, then 1, 2 or 3; it is not written in onSaveInstanceState, so
     * a recreated fragment starts again at 0.
     */
    int selectedPaymentMethod;
    int toolbarHeight = 0;
    /**
     * Read once in onViewCreated from the profile panel's layout params and passed to every
     * toggleProfilePanel call.
     */
    int profilePanelOriginalHeight = 0;
    /**
     * Set only inside the posted scroll runnable and reset by each method selection, so scrollDown
     * does nothing once a scroll has run since the last selection.
     */
    boolean scrolled = false;

    private String cardIdToUseForPayment = null;
    private boolean savingNewCard;
    /**
     * Field values from the first step, keyed by shop item; restoreFromBundle replaces this empty
     * map only when the bundle holds a non-null one, and nextStep forwards it.
     */
    private HashMap<String, HashMap<String, String>> valuesMapByShopItem = new HashMap<>();
    /**
     * Null until nextStep or restored state sets it; 0 means no address is sent, 1 means
     * shippingAddress holds the typed address.
     */
    private Integer shipping = null;
    /**
     * Kept, saved and restored only while shipping is 1.
     */
    private UserAddress shippingAddress = null;

    @Override
    protected void bindViews(View view) {
        selectPaymentMethod1 = (LinearLayout) view.findViewById(R.id.payment1);
        selectPaymentMethod2 = (LinearLayout) view.findViewById(R.id.payment2);
        selectPaymentMethod3 = (LinearLayout) view.findViewById(R.id.payment3);
        payment_street_number = (TextInputEditText) view.findViewById(R.id.payment_street_number);
        payment_zip_code = (TextInputEditText) view.findViewById(R.id.payment_zip_code);
        payment_city = (TextInputEditText) view.findViewById(R.id.payment_city);
        payment_street = (TextInputEditText) view.findViewById(R.id.payment_street);
        layout_payment_street_number = (TextInputLayout) view.findViewById(R.id.layout_payment_street_number);
        layout_payment_zip_code = (TextInputLayout) view.findViewById(R.id.layout_payment_zip_code);
        layout_payment_city = (TextInputLayout) view.findViewById(R.id.layout_payment_city);
        layout_payment_street = (TextInputLayout) view.findViewById(R.id.layout_payment_street);
        profilePanel = view.findViewById(R.id.included_panel_profile);
        button_radio_payment_method1 = (ImageView) view.findViewById(R.id.button_radio_payment_method1);
        button_radio_payment_method2 = (ImageView) view.findViewById(R.id.button_radio_payment_method2);
        button_radio_payment_method3 = (ImageView) view.findViewById(R.id.button_radio_payment_method3);
        selectPaymentAddressContainer = (LinearLayout) view.findViewById(R.id.address_details_payment_container);
        buttonGO = (Button) view.findViewById(R.id.button_payment_next_step);
        scrollView = (ScrollView) view.findViewById(R.id.payment2_scroll);

        // Each listener is attached only if the inflated layout contains that view, so a layout
        // without one of these rows does not fail here.
        if (selectPaymentMethod1 != null) {
            selectPaymentMethod1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSmartphonePayment(v);
                }
            });
        }
        if (selectPaymentMethod2 != null) {
            selectPaymentMethod2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCardPayment(v);
                }
            });
        }
        if (selectPaymentMethod3 != null) {
            selectPaymentMethod3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectThirdPayment(v);
                }
            });
        }
        if (buttonGO != null) {
            buttonGO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextStep(v);
                }
            });
        }
    }

    @Override
    public PaymentStep2Presenter createPresenter() {
        return new PaymentStep2Presenter();
    }

    /**
     * Returns the live instance when one exists and ignores all three arguments, so the values it
     * was first built with stay in force; only with no live instance does it build a new one,
     * without a card id.
     */
    public static PaymentStep2Fragment getInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps, HashMap<String, HashMap<String, String>> valuesMap) {
        if (mFragment == null) {
            return PaymentStep2Fragment.newInstance(savingNewCard, activatedSteps, valuesMap);
        }
        return mFragment;
    }

    /**
     * Records the new fragment in the shared slot before returning it. Optional values go into the
     * arguments only when non-null, so the matching containsKey checks in restoreFromBundle leave
     * those fields at their defaults.
     */
    public static PaymentStep2Fragment newInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps, String cardIdToUse, HashMap<String, HashMap<String, String>> valuesMap) {
        PaymentStep2Fragment fragment = new PaymentStep2Fragment();
        mFragment = fragment;
        Bundle args = new Bundle();
        if (cardIdToUse != null) {
            args.putString("INTENT_PAYMENT_CARD_TO_USE_ID", cardIdToUse);
        }
        args.putBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", savingNewCard);
        if (activatedSteps != null) {
            args.putIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS", activatedSteps);
        }
        if (valuesMap != null) {
            args.putSerializable("INTENT_PAYMENT_FIELDS_STEP1", valuesMap);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public static PaymentStep2Fragment newInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps, HashMap<String, HashMap<String, String>> valuesMap) {
        // Same as the four-argument form with no card id, so INTENT_PAYMENT_CARD_TO_USE_ID is left
        // out of the arguments.
        return newInstance(savingNewCard, activatedSteps, null, valuesMap);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments take precedence over savedInstanceState here; newInstance always sets
        // arguments, so the second branch serves only a fragment created some other way. Saved
        // state is applied again later in onViewStateRestored.
        Bundle bundle = getArguments();
        if (bundle != null) {
            restoreFromBundle(bundle);
        } else if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }
        ProfilHelper.initHeader(view, getActivity());

        // Marks step 2 as current in the progress header; it must follow the restore so
        // activatedSteps is already filled.
        PaymentProgressHelper.setCurrentStep(getActivity().getApplicationContext(), view, 2, activatedSteps);

        // Each of the four address watchers re-runs the button check after an edit, but only while
        // wacherEnabled is true.
        payment_street_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    checkAndUpdateButtonStatus();
                }
            }
        });

        payment_zip_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (wacherEnabled) {
                    checkAndUpdateButtonStatus();
                }
            }
        });

        payment_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    checkAndUpdateButtonStatus();
                }
            }
        });

        payment_street.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wacherEnabled) {
                    checkAndUpdateButtonStatus();
                }
            }
        });

        payment_street_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        payment_zip_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        payment_street.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        payment_city.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        // Both values are read after the views are bound and before any row can be tapped, since
        // every toggleProfilePanel call depends on them.
        profilePanelOriginalHeight = profilePanel.getLayoutParams().height;
        toolbarHeight = mListener.getDefaultPaddingForFragment();
    }

    private void restoreFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keys are checked before reading so a missing entry keeps the field's current value;
            // this matters because the method can run twice, once with arguments and once with
            // saved state.
            if (savedInstanceState.containsKey("INTENT_PAYMENT_CARD_TO_USE_ID")) {
                cardIdToUseForPayment = savedInstanceState.getString("INTENT_PAYMENT_CARD_TO_USE_ID");
            }
            // This flag has no presence check, so a bundle without it resets savingNewCard to
            // false.
            savingNewCard = savedInstanceState.getBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", false);
            if (savedInstanceState.containsKey("INTENT_PAYMENT_ACTIVATED_STEPS")) {
                activatedSteps = savedInstanceState.getIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS");
            }
            if (savedInstanceState.getSerializable("INTENT_PAYMENT_FIELDS_STEP1") != null) {
                valuesMapByShopItem = (HashMap<String, HashMap<String, String>>) savedInstanceState.getSerializable("INTENT_PAYMENT_FIELDS_STEP1");
            }
            if (savedInstanceState.containsKey("INTENT_PAYMENT_METHODE_STEP2")) {
                // The key exists only when onSaveInstanceState had a non-null shipping; the int is
                // boxed into the Integer field.
                shipping = savedInstanceState.getInt("INTENT_PAYMENT_METHODE_STEP2");
            }
            // The address is read only for shipping 1, the same condition under which
            // onSaveInstanceState writes it.
            if (shipping != null && shipping == 1 && savedInstanceState.containsKey("INTENT_PAYMENT_METHODE_ADDRESS_STEP2")) {
                shippingAddress = savedInstanceState.getParcelable("INTENT_PAYMENT_METHODE_ADDRESS_STEP2");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys restoreFromBundle reads, so a recreated fragment gets these values
        // back; null fields are left out.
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
        // Pass it along to the super...
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so values in saved state overwrite those just taken from the
        // arguments; on first creation the bundle is null and restoreFromBundle does nothing.
        restoreFromBundle(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clears the shared slot only if it still points to this fragment, so destroying an older
        // instance does not drop a newer one.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }

    @Override
    public Integer getTitle() {
        return R.string.checkout_informations_label_payement;
    }

    /**
     * Hides the address block, passes false to toggleProfilePanel and resets scrolled; the button
     * check enables the button because method 1 needs no address.
     */
    public void selectSmartphonePayment(View view) {
        selectPaymentAddressContainer.setVisibility(View.GONE);
        selectedPaymentMethod = 1;
        button_radio_payment_method1.setImageResource(R.drawable.button_radio_selected);
        button_radio_payment_method2.setImageResource(R.drawable.button_radio_unselected);
        button_radio_payment_method3.setImageResource(R.drawable.button_radio_unselected);
        checkAndUpdateButtonStatus();
        AppUtils.hideKeyboard(getActivity(), view);
        ProfilHelper.toggleProfilePanel(false, profilePanel, profilePanelOriginalHeight, toolbarHeight);
        scrolled = false;
    }

    /**
     * Payment method 3 needs no address either (nextStep sends it without one), so it is selected
     * as method 1 is and then marked as method 3; the button rule enables both alike.
     */
    public void selectThirdPayment(View view) {
        selectSmartphonePayment(view);
        selectedPaymentMethod = 3;
        // After selectSmartphonePayment, method 1's image shows selected and method 3's
        // unselected, so the two are swapped here; method 2's stays unselected.
        button_radio_payment_method1.setImageResource(R.drawable.button_radio_unselected);
        button_radio_payment_method3.setImageResource(R.drawable.button_radio_selected);
    }

    public void selectCardPayment(View v) {
        selectPaymentAddressContainer.setVisibility(View.VISIBLE);
        // The panel is toggled open only when switching in from another method, so tapping the
        // card row again does not toggle it a second time.
        if (selectedPaymentMethod != 2) {
            ProfilHelper.toggleProfilePanel(true, profilePanel, profilePanelOriginalHeight, toolbarHeight);
        }
        selectedPaymentMethod = 2;
        button_radio_payment_method1.setImageResource(R.drawable.button_radio_unselected);
        button_radio_payment_method2.setImageResource(R.drawable.button_radio_selected);
        button_radio_payment_method3.setImageResource(R.drawable.button_radio_unselected);
        AppUtils.hideKeyboard(getActivity(), v);
        // The check runs after selectedPaymentMethod becomes 2, so from now on the address fields
        // decide the button.
        checkAndUpdateButtonStatus();
        // Reset so that scrollDown posts a fresh scroll for the address block just shown.
        scrolled = false;
        scrollDown();
    }

    /**
     * Example: after the card row is tapped and city, zip and street are typed, shipping becomes 1
     * and a UserAddress is built from all four fields, including the street number even if it is
     * empty. With no method selected (0) no case matches, and shipping and shippingAddress keep
     * whatever values they had.
     */
    public void nextStep(View view) {
        switch (selectedPaymentMethod) {
            case 1:
                shipping = 0;
                shippingAddress = null;
                break;
            case 2:
                shipping = 1;
                shippingAddress = new UserAddress();
                shippingAddress.setAddressCity(payment_city.getText().toString());
                shippingAddress.setAddressPostalCode(payment_zip_code.getText().toString());
                shippingAddress.setAddressStreetNumber(payment_street_number.getText().toString());
                shippingAddress.setAddressRoute(payment_street.getText().toString());
                break;
            case 3:
                shipping = 0;
                shippingAddress = null;
                break;
        }
        // Methods 1 and 3 both reach this call as shipping 0 with a null address, and nothing in
        // its arguments tells them apart.
        RedirectionTickethelper.openPaymentFromStep2(savingNewCard, activatedSteps, (BaseActivityView) getActivity(), valuesMapByShopItem, shipping, shippingAddress);
    }


    /**
     * Methods 1 and 3, which take no address, always enable the button. Otherwise street, city and
     * zip code must all pass
     * checkRequired, while the street number is not checked. Because of &&, a failing street check
     * skips the city and zip checks.
     */
    public void checkAndUpdateButtonStatus() {
        buttonGO.setEnabled(
                selectedPaymentMethod == 1 || selectedPaymentMethod == 3 ||
                        (presenter.checkRequired(getActivity().getApplicationContext(), layout_payment_street, payment_street.getText().toString(), true) &&
                                presenter.checkRequired(getActivity().getApplicationContext(), layout_payment_city, payment_city.getText().toString(), true) &&
                                presenter.checkRequired(getActivity().getApplicationContext(), layout_payment_zip_code, payment_zip_code.getText().toString(), true))
        );
    }

    public void scrollDown() {
        if (!scrolled) {
            // Posted so the scroll runs later on the UI thread, after the current click handling
            // has finished.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // FOCUS_DOWN scrolls to the bottom of the content.
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    scrolled = true;
                }
            });
        }
    }

    @Override
    protected boolean applyDefaultPadding() {
        return false;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_payment_step2;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return null;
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
    public boolean isAuthenticationRequired() {
        return true;
    }


    /**
     * Adds nothing to the base listener; it serves as the listener type parameter of BaseFragment.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {

    }
}
