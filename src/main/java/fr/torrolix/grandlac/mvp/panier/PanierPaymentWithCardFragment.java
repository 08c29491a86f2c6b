/*
 * Lets the user pay for the cart either with a bank card saved in the local database or with a new
 * card. Saved cards are loaded into a list whose adapter gets this fragment as its
 * BankCardInfosListener. useExistingBankCard and useNewBankCard record the choice in
 * useNewBankCard and cardIdToUseForPayment and enable the button, which starts disabled. A button
 * click reads the cart items and either redirects to the new-card payment, optionally asking
 * whether to save the card, or hands the chosen card id to the presenter's placeOrder. A static
 * field keeps one shared instance for getInstance.
 */
package fr.torrolix.grandlac.mvp.panier;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.BankInfoAdapter;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.ProfilHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.listeners.BankCardInfosListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.BankCardsInfosDao;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link PanierPaymentWithCardFragment#getInstance()} factory method to
 * create an instance of this fragment.
 */
public class PanierPaymentWithCardFragment extends BaseFragment<PanierPaymentWithCardView, PanierPaymentWithCardPresenter, PanierPaymentWithCardFragment.OnFragmentInteractionListener>
        implements PanierPaymentWithCardView, BankCardInfosListener {

    RecyclerView bankInfoRecycleView;
    Button bankInfoButton;

    private BankInfoAdapter bankInfoAdapter;
    /**
     * The adapter is built on this same list object, so reloads clear and refill it in place
     * rather than replacing it, and notifyDataSetChanged then shows the new contents.
     */
    private ArrayList<EXTRA> bankCardInfosList = new ArrayList<>();


    // null while no card option has been chosen yet
    private Boolean useNewBankCard = null;
    /**
     * Id of the saved card to pay with, set by useExistingBankCard and cleared by useNewBankCard,
     * so it only matters while useNewBankCard is false.
     */
    private String cardIdToUseForPayment;

    @Override
    protected void bindViews(View view) {
        bankInfoRecycleView = (RecyclerView) view.findViewById(R.id.bank_info_recycle_view);
        bankInfoButton = (Button) view.findViewById(R.id.bank_info_button);
        // The click handler is attached only if the inflated layout contains the button.
        if (bankInfoButton != null) {
            bankInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToStep1(view);
                }
            });
        }
    }

    @Override
    public PanierPaymentWithCardPresenter createPresenter() {
        return new PanierPaymentWithCardPresenter();
    }

    /**
     * Shared instance returned by getInstance; newInstance always replaces it, and onDestroy
     * clears it only while it still points at the fragment being destroyed.
     */
    static PanierPaymentWithCardFragment mFragment;

    /**
     * Reuses the shared instance, creating one through newInstance only when none exists or the
     * last one was destroyed.
     */
    public static PanierPaymentWithCardFragment getInstance() {
        if (mFragment == null) {
            newInstance();
        }
        return mFragment;
    }

    public static PanierPaymentWithCardFragment newInstance() {
        mFragment = new PanierPaymentWithCardFragment();
        return mFragment;
    }

    private void restoreFromBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("INTENT_PAYMENT_CARD_TO_USE_ID"))
                cardIdToUseForPayment = bundle.getString("INTENT_PAYMENT_CARD_TO_USE_ID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only an existing-card choice is saved; after a new-card choice or no choice at all the
        // key is left out of the bundle.
        if (cardIdToUseForPayment != null)
            outState.putString("INTENT_PAYMENT_CARD_TO_USE_ID", cardIdToUseForPayment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_panier_payment_with_card;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return null;
    }


    @Override
    public Integer getTitle() {
        return R.string.cart_title_cart_base;
    }

    @Override
    protected boolean applyDefaultPadding() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initially we do not know if we want to use existing card or to use a new card
        // so disable button
        bankInfoButton.setEnabled(false);
        ProfilHelper.initHeader(view, getActivity());
        initBankCardInfoItems();
    }

    private void updateBankCardInfoItems() {
        Log.v("PaymentWithCardFragment", "updateBankCardInfoItems");
        // Cleared first so repeated calls do not duplicate cards; if the DAO throws, the list
        // stays empty and the error is only logged.
        bankCardInfosList.clear();
        try {
            BankCardsInfosDao bankCardInfosDao = new BankCardsInfosDao(getContext());
            List<EXTRA> cards = bankCardInfosDao.getAll();

            bankCardInfosList.addAll(cards);
        } catch (SQLException e) {
            Log.e("PaymentWithCardFragment", e.getMessage(), e);
        }
        // Null on the first call from initBankCardInfoItems, because the adapter is created only
        // after this load.
        if (bankInfoAdapter != null)
            bankInfoAdapter.notifyDataSetChanged();
    }

    private void initBankCardInfoItems() {
        updateBankCardInfoItems();
        // With no saved cards, no layout manager or adapter is set and bankInfoAdapter stays null,
        // so later reloads skip the notify step.
        if (!bankCardInfosList.isEmpty()) {
            bankInfoRecycleView.setHasFixedSize(false);
            bankInfoRecycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            bankInfoRecycleView.setNestedScrollingEnabled(false);
            bankInfoAdapter = new BankInfoAdapter(bankCardInfosList, getContext(), this);
            bankInfoRecycleView.setAdapter(bankInfoAdapter);
        }
    }


    @Override
    public void useExistingBankCard(String cardId) {
        useNewBankCard = false;
        cardIdToUseForPayment = cardId;
        bankInfoButton.setEnabled(true);
    }

    @Override
    public void useNewBankCard() {
        cardIdToUseForPayment = null;
        useNewBankCard = true;
        bankInfoButton.setEnabled(true);
    }

    /**
     * Runs on button click: reads all cart items from the local database, then branches on the
     * recorded choice, sending a new card to the payment redirect and an existing card to
     * placeOrder with cardIdToUseForPayment.
     */
    public void goToStep1(View element) {
        // Null means no option has been chosen yet; the button stays disabled until then, so this
        // branch is expected to be skipped.
        if (useNewBankCard != null) {
            try {
                // Final so the dialog listeners below can pass this same list to the redirect.
                final List<PanierItem> panierItemList = new PanierItemDaoImpl(getContext()).getAll();
                if (useNewBankCard)
                {

                    // When the save-card popup is on, both answers redirect to payment; the last
                    // argument is true only for the yes button, which asks for the new card to be
                    // saved.
                    if (FeaturesHelper.isSavingCardPopupEnabled()) {
                        DilaogHelper.showDialogWithConfirmation(getContext(),
                                getString(R.string.app_name),
                                getString(R.string.popup_savecard_label),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.v("CardSelect", "redirect to payment with new card saving it");
                                        RedirectionTickethelper.openPaymentFromPanier((BaseActivityView) getActivity(), panierItemList, true);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.v("CardSelect", "redirect to payment with new card not saving it");
                                        RedirectionTickethelper.openPaymentFromPanier((BaseActivityView) getActivity(), panierItemList, false);
                                    }
                                },
                                getString(R.string.common_button_yes),
                                getString(R.string.common_button_no)
                        );

                    } else {
                        Log.v("CardSelect", "redirect to payment with new card");
                        RedirectionTickethelper.openPaymentFromPanier((BaseActivityView) getActivity(), panierItemList, false);
                    }
                } else {
                    placeOrder(cardIdToUseForPayment, panierItemList);
                }
            } catch (SQLException e) {
                // A database failure while reading the cart is only logged, so the user gets
                // neither a redirect nor a message.
                Log.e("PanierItemDaoImpl", e.getMessage(), e);
            }
        }
        else{
            Log.w("CardSelect", "this should not happen : activating select bank card while supposed to be disabled (useNewBankCard is null)");
        }
    }

    private void placeOrder(String cardId, List<PanierItem> panierItemList)
    {
        presenter.placeOrder((BaseActivityView) getActivity(), getFragmentManager(), panierItemList, cardId);
    }

    /**
     * Shows progress through the hosting activity's listener, then lets the presenter's
     * updateWallet wait two seconds and redirect.
     */
    @Override
    public void onPaymentSuccess() {

        mListener.showProgress();
        presenter.updateWallet((BaseActivityView) getActivity(), getFragmentManager());
    }

    /**
     * Shows the generic payment error string in a snackbar.
     */
    @Override
    public void onPaymentError() {
        displaySnakeBar(getString(R.string.common_error_lemonway_payment));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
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


    @Override
    public void onDestroy() {
        // The identity check keeps a newer shared instance in place when an older fragment is
        // destroyed.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
