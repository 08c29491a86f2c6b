package fr.torrolix.grandlac.mvp.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.CartItemsAdapterStep1;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.PaymentProgressHelper;
import fr.torrolix.grandlac.helper.ProfilHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.listeners.CartItemListener;
import fr.torrolix.grandlac.listeners.ShopItemFieldValueSetListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ShopItemDaoI;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Fields;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.Values;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Payment step 1
 */
public class PaymentStep1Fragment
        extends BaseFragment<PaymentStep1View, PaymentStep1Presenter, PaymentStep1Fragment.OnFragmentInteractionListener>
        implements PaymentStep1View, CartItemListener, ShopItemFieldValueSetListener {
    private boolean savingNewCard;
    private String cardIdToUseForPayment = null;
    private ArrayList<Integer> activatedSteps;
    /**
     * Holds the last instance created by newInstance.
     */
    static PaymentStep1Fragment mFragment;
    RecyclerView cartItemsRecyclerView;
    private CartItemsAdapterStep1 mCartItemsAdapter;
    List<PanierItem> panierItemList = new ArrayList<>();
    TextView informationsMessageInfo;
    /**
     * Maps shop item id to (field id to selected value id). It is passed to step 2 and survives
     * recreation through the saved state.
     */
    private HashMap<String, HashMap<String, String>> valuesMapByShopItem = new HashMap<>();

    @Override
    protected void bindViews(View view) {
        cartItemsRecyclerView = view.findViewById(R.id.cart_items_recycle_view);
        informationsMessageInfo = view.findViewById(R.id.checkout_informations_message_info);
        button = view.findViewById(R.id.button);

        // Not every layout may define this button. Without it, no click handler is set.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToStep2(v);
                }
            });
        }
    }

    /**
     * Create a presenter link to current view
     *
     * @return a presenter
     */
    @Override
    public PaymentStep1Presenter createPresenter() {
        return new PaymentStep1Presenter();
    }

    /**
     * Get title of current view
     *
     * @return view title
     */
    @Override
    public Integer getTitle() {
        return R.string.checkout_informations_label_payement;
    }

    /**
     * Get layout used to display the view
     *
     * @return layout id
     */
    @Override
    public int getLayout() {
        return R.layout.fragment_payment_step1;
    }

    /**
     * Test if the user must be authenticated to display this fragment
     *
     * @return true if authentication is required
     */
    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    /**
     * Test if the profile picture is displayed by this fragment
     *
     * @return true if the profile picture is displayed
     */
    @Override
    public boolean isProfilePictureDisplayed() {
        return true;
    }

    /**
     * Test if we need to add padding to the current view
     *
     * @return true if need to add padding
     */
    @Override
    protected boolean applyDefaultPadding() {
        return false;
    }

    /**
     * Called once the fragment view has been created.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Les arguments du fragment priment sur l'état sauvegardé
        Bundle arguments = getArguments();
        if (arguments != null) {
            restoreFromBundle(arguments);
        } else if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }
        ProfilHelper.initHeader(view, getActivity());
        // activatedSteps is still null if neither bundle carried it.
        PaymentProgressHelper.setCurrentStep(getActivity().getApplicationContext(), view, 1, this.activatedSteps);
        // Cart items must be loaded before checkAll runs. Otherwise checkAll sees an empty list
        // and disables the button.
        initShopItems();
        checkAll();
    }

    /**
     * Récupération des données dans le bundle
     */
    private void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("INTENT_PAYMENT_CARD_TO_USE_ID")) {
                cardIdToUseForPayment = bundle.getString("INTENT_PAYMENT_CARD_TO_USE_ID");
            }
            this.savingNewCard = bundle.getBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", false);
            if (bundle.containsKey("INTENT_PAYMENT_ACTIVATED_STEPS")) {
                this.activatedSteps = bundle.getIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS");
            }

            if (bundle.containsKey("INTENT_PAYMENT_FIELDS_STEP1")) {
                // Unchecked cast. The stored object must be the map written by
                // onSaveInstanceState.
                this.valuesMapByShopItem = (HashMap<String, HashMap<String, String>>) bundle.getSerializable("INTENT_PAYMENT_FIELDS_STEP1");
            }
        }
    }

    /**
     * Stockage des données dans le bundle
     */
    @Override
    public void onSaveInstanceState(Bundle bundle){
        if (cardIdToUseForPayment != null) {
            bundle.putString("INTENT_PAYMENT_CARD_TO_USE_ID", cardIdToUseForPayment);
        }
        bundle.putBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", this.savingNewCard);

        // Null values are not written, so a later restore keeps the field defaults.
        if (this.valuesMapByShopItem != null)
            bundle.putSerializable("INTENT_PAYMENT_FIELDS_STEP1", this.valuesMapByShopItem);
        if (this.activatedSteps != null)
            bundle.putIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS", this.activatedSteps);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState){
        // Android calls this after onViewCreated, so values from the saved state replace the ones
        // read from the arguments there. The bundle is null on first creation, which
        // restoreFromBundle accepts.
        restoreFromBundle(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
        checkAll();
    }

    /**
     * Reload cart items from DB; leaves the payment if the cart is empty
     *
     * @return true if the cart contains items
     */
    private boolean updateShopItems() {
        // The list is refilled in place, never reassigned, so the field stays the same instance
        // that was handed to the adapter.
        this.panierItemList.clear();
        try {
            this.panierItemList.addAll(new PanierItemDaoImpl(getContext()).getAll());
            if (panierItemList.isEmpty()) {
                // Leaves the payment by popping one back-stack entry. Returning false makes
                // initShopItems skip the adapter setup.
                RedirectionTickethelper.removeBackStack(getActivity().getSupportFragmentManager(), 1);
                return false;
            }
            informationsMessageInfo.setVisibility(View.VISIBLE);
            // The count shown is the sum of the max-buy values. For example, two items with "2"
            // and "3" show 5.
            informationsMessageInfo.setText(getString(R.string.checkout_step_informations_message_info_opt, getArticleQuantities()));
            return true;
        } catch (SQLException e) {
            Log.e("PaymentStep1Fragment", e.getMessage(), e);
            // The list was cleared above, so it stays empty after a DB error and checkAll disables
            // the button.
            return false;
        }
    }

    /**
     * Init cart items from DB
     */
    private void initShopItems() {
        if (updateShopItems()) {
            cartItemsRecyclerView.setHasFixedSize(false);
            cartItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            mCartItemsAdapter = new CartItemsAdapterStep1(panierItemList, getContext(), this, this);
            cartItemsRecyclerView.setAdapter(mCartItemsAdapter);
        }
    }

    /**
     * Supprime un article du panier selon sa position dans la liste
     *
     * @param position
     */
    @Override
    public void deletePanierItem(int position) {
        // Positions at or past the end of the list are ignored.
        if (this.panierItemList != null && this.panierItemList.size() > position) {
            try {
                // The item leaves the in-memory list before the DB delete. If the delete fails,
                // updateShopItems below reloads from the DB and the item comes back.
                new PanierItemDaoImpl(getContext()).delete(this.panierItemList.remove(position));
            } catch (SQLException e) {
                Log.e("PaymentStep1Fragment", e.getMessage(), e);
            }
            // Deleting the last item empties the cart, and updateShopItems then leaves the
            // payment.
            updateShopItems();
            mCartItemsAdapter.updateData(this.panierItemList);
            checkAll();
        }
    }

    /**
     * Récupération de la valeur choisie par l'utilisateur pour un field d'un shopitem donné
     *
     * @param shopitemId : Shopitem pour lequel ont veut savoir quel est la sélection
     * @param formFieldId : Champ pour lequel on veut savoir quels est la sélection
     * @return : ID de la valeur sélectionnée
     */
    @Override
    public String getSelectValuaqeForField(String shopitemId, String formFieldId)
    {
        try {
            // Returns null both when the shop item has no selections yet and when this field has
            // none.
            return this.valuesMapByShopItem.get(shopitemId).get(formFieldId);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Sur click pour step 2, va ouvrir le 2 eme écran du tunnel de commande
     *
     * @param btn
     */
    public void goToStep2(View btn) {
        // The selected field values are passed on to step 2.
        RedirectionTickethelper.openPaymentFromStep1(this.savingNewCard, this.activatedSteps, (BaseActivityView) getActivity(), this.valuesMapByShopItem);
    }

    /**
     * Ajout d'un choix sélectionné pour un field dans une hashmap stockée dans le fragment
     *
     * @param shopItemId
     * @param formFieldId
     * @param values
     */
    @Override
    public void selectValueForField(String shopItemId, String formFieldId, Values values) {
        Log.v("PaymentStep1", "selectValueForField(" + shopItemId + ", " + formFieldId + ", " + values.getId() + " : " + values.getValues() + ")");
        // The inner map is created on the first selection for a shop item. A later choice for the
        // same field overwrites the earlier one.
        if (!valuesMapByShopItem.containsKey(shopItemId)) {
            HashMap<String, String> map = new HashMap<>();
            valuesMapByShopItem.put(shopItemId, map);
        }
        valuesMapByShopItem.get(shopItemId).put(formFieldId, values.getId());
        // Re-evaluates the step 2 button after every choice.
        checkAll();
    }

    public String getSelectValueForField(String shopItemId, String formFieldId) {
        try {
            // Same lookup as getSelectValuaqeForField: null when the item or the field has no
            // selection.
            return this.valuesMapByShopItem.get(shopItemId).get(formFieldId);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Vérifie que tous les champs obligatoires des articles du panier sont renseignés
     * et active le bouton de passage à l'étape 2 en conséquence.
     *
     * @return : Vrai si toutes les données obligatoires ont été remplies.
     */
    private boolean checkAll() {
        // si rien n'est dans le panier, il ne peut y avoir de commande
        if (this.panierItemList == null || this.panierItemList.isEmpty()) {
            button.setEnabled(false);
            return false;
        }
        for (PanierItem panierItem : this.panierItemList) {

            try {
                ShopItem shopItem = new ShopItemDaoI(getContext()).getByID(Integer.parseInt(panierItem.getShopItemId()));
                // If the shop item no longer exists, its required fields cannot be checked, so
                // step 2 stays blocked.
                if (shopItem == null) {
                    // erreur => cela veut dire que la shopItem à remplir n'existe plus
                    // => on ne peut pas checker tous les champs obligatoires à remplir
                    button.setEnabled(false);
                    return false;
                }
                if (shopItem.getFields() != null) {
                    for (Fields field : shopItem.getFields()) {
                        // A field is mandatory only when its flag is "1", in any case, and a null
                        // flag counts as optional. It is satisfied once any value id is stored
                        // under this shop item id and field id.
                        if (field.getMandatory() != null && field.getMandatory().equalsIgnoreCase("1") && (!valuesMapByShopItem.containsKey(shopItem.getShopItemId()) || !valuesMapByShopItem.get(shopItem.getShopItemId()).containsKey(field.getId()))) {
                            button.setEnabled(false);
                            return false;
                        }
                    }
                }
            } catch (SQLException e) {
                // The lookup failed for this cart item only. It is logged, its fields go
                // unchecked, and the loop moves on to the next item.
                Log.e("PaymentStep1.checkAll", e.getMessage(), e);
            }
        }

        // si l'on est arrivé ici, c'est que tous les champs requis sont remplis pour tous les shopItem du panier
        button.setEnabled(true);
        return true;
    }


    /**
     * Somme des quantités (shopItemMaxBuy) des articles du panier
     *
     * @return nombre d'articles du panier
     */
    private int getArticleQuantities() {
        int quantity = 0;
        if (this.panierItemList != null) {
            for (PanierItem panierItem : this.panierItemList) {
                try {
                    // A null or non-numeric max-buy value is logged and counts as 0. For example,
                    // "2", "abc" and "3" give 5.
                    quantity += Integer.valueOf(panierItem.getShopItemMaxBuy());
                } catch (Exception e) {
                    Log.e("Step1", e.getMessage(), e);
                }
            }
        }

        return quantity;
    }

    /**
     * The arguments are used only when no instance is cached. Later calls return the existing
     * fragment whatever flags they pass.
     */
    static public PaymentStep1Fragment getInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps) {
        if (mFragment == null) {
            PaymentStep1Fragment.newInstance(savingNewCard, activatedSteps);
        }
        return PaymentStep1Fragment.mFragment;
    }


    /**
     * Create a new instance and keep it as the current one.
     *
     * @return instance.
     */
    static public PaymentStep1Fragment newInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps, String cardToUse) {
        PaymentStep1Fragment fragment = new PaymentStep1Fragment();
        Bundle args = new Bundle();
        if (cardToUse != null) {
            args.putString("INTENT_PAYMENT_CARD_TO_USE_ID", cardToUse);
        }
        args.putBoolean("INTENT_PAYMENT_SAVING_NEW_CARD", savingNewCard);
        if (activatedSteps != null) {
            args.putIntegerArrayList("INTENT_PAYMENT_ACTIVATED_STEPS", activatedSteps);
        }
        fragment.setArguments(args);

        // Each call replaces the shared current instance that getInstance returns.
        PaymentStep1Fragment.mFragment = fragment;

        return mFragment;
    }

    static public PaymentStep1Fragment newInstance(boolean savingNewCard, ArrayList<Integer> activatedSteps) {
        return PaymentStep1Fragment.newInstance(savingNewCard, activatedSteps, null);
    }

    /**
     * Get items reference used to display menu items
     *
     * @return NavigationDrawerItem
     */
    @Override
    public NavigationDrawerItem getMenuItem() {
        return null;
    }

    /**
     * Test if current fragment wants to display the profile selection controls.
     *
     * @return if true display profile selection controls.
     */
    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    /**
     * Parent activity needs to implement this interface for communication.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }

    Button button;

    @Override
    public void onDestroy() {
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
