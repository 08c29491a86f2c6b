/*
 * Shows the shopping cart stored in the local PanierItem database, lets the user change quantities
 * or delete rows through the adapter callbacks, and starts checkout once the terms toggle is
 * checked. Each change is written through the DAO and the list is then reloaded from the database,
 * so panierItemList mirrors the stored rows and is the same list object the adapter was built
 * with. When an item needs a photo, checkout first opens a child photo fragment: keeping the photo
 * chains an upload, a profile update and a user refresh before that fragment is popped, while
 * declining only clears the photo flag on the items. Checkout then either asks the presenter for
 * saved bank cards or opens payment directly, depending on feature flags. A static field caches
 * one instance for getInstance and is cleared when that instance is destroyed.
 */
package fr.torrolix.grandlac.mvp.panier;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.PanierAdapter;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.helper.FeaturesHelper;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.helper.ProfilHelper;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.listeners.PanierItemNumberListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.grandlac.mvp.cgv.CGVFragment;
import fr.torrolix.grandlac.ui.camera.PhotoAbonnementFragment;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.callback.UploadPictureCallback;
import fr.torrolix.ticketvirtuelle.library.callback.UserLoggedCallback;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl;
import fr.torrolix.ticketvirtuelle.library.helpers.FieldHelper;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.cardlist.EXTRA;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PanierFragment extends BaseFragment<PanierView, PanierPresenter, BaseFragment.OnFragmentInteractionListener> implements PanierView, PanierItemNumberListener {

    /**
     * Instance returned by getInstance; set by newInstance and reset to null in onDestroy only
     * when the destroyed fragment is the cached one.
     */
    static PanierFragment mFragment;
    /**
     * Kept from onViewCreated for later lookups of the content block and profile panel, and as the
     * Snackbar anchor.
     */
    View rootView;
    View textviewEmptyPanier;
    RecyclerView shopItemRecycleView;
    Button button;
    protected ToggleButton fragmentAccountCheckAccept;
    protected TextView textviewCgvAccountLink;
    protected TextView cgvText;
    private View contenuLayout;

    /**
     * Looks up the cart views and attaches listeners for checkout, the terms link and the terms
     * toggle.
     */
    @Override
    protected void bindViews(View view) {
        shopItemRecycleView = view.findViewById(R.id.shop_item_recycle_view);
        textviewEmptyPanier = view.findViewById(R.id.textview_empty_panier);
        button = view.findViewById(R.id.panier_button);
        fragmentAccountCheckAccept = view.findViewById(R.id.inscription_cgv);
        textviewCgvAccountLink = view.findViewById(R.id.inscription_cgv_link);
        cgvText = view.findViewById(R.id.text_accept_cgu);
        contenuLayout = view.findViewById(R.id.contenuLayout);
        if(button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checkout goes on only with the terms toggle checked; otherwise a one-button
                    // alert asks the user to accept the terms.
                    if(fragmentAccountCheckAccept.isChecked()){
                        // checkIsPhotoMandatory returns false when at least one item needs a
                        // photo, so this branch opens the photo step first; hasProfilPicture
                        // decides whether the existing picture is passed to it.
                        if(!checkIsPhotoMandatory()) {
                             switchToPhotoFragment(LoginHelper.hasProfilPicture());
                        }else{
                            goToStep1(v);
                        }
                    }else{
                        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.app_name))
                                .setMessage(getString(R.string.common_alert_cgv_check))
                                .setPositiveButton(getString(R.string.common_button_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).create();
                        alertDialog.show();
                    }
                }
            });
        }
        if(textviewCgvAccountLink != null){
            textviewCgvAccountLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToCGV(v);
                }
            });
        }
        // Keeps the acceptance hint in step with the toggle: INVISIBLE while checked, so the
        // layout keeps its space, and visible while unchecked.
        fragmentAccountCheckAccept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(fragmentAccountCheckAccept.isChecked()) {
                    cgvText.setVisibility(View.INVISIBLE);
                }else{
                    cgvText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the keyboard, then has the host listener replace this fragment with the terms screen.
     */
    public void goToCGV(View v){
        mListener.hideKeyboard(v);
        mListener.replaceFragment(CGVFragment.getInstance());
    }

    @Override
    public PanierPresenter createPresenter() {
        return new PanierPresenter();
    }

    /**
     * @return instance of the class
     */
    public static PanierFragment getInstance() {
        // Reuses the cached instance when there is one, otherwise creates and caches a new one.
        return mFragment != null ? mFragment : newInstance();
    }

    /**
     * Create a new instance of the class
     *
     * @return new instance of the class
     */
    public static PanierFragment newInstance() {
        mFragment = new PanierFragment();
        return mFragment;
    }

    @Override
    public Integer getTitle() {
        return R.string.cart_title_cart_base;
    }

    /**
     * Cart rows as last read from the database; updateShopItems clears and refills this same list
     * object rather than replacing it.
     */
    List<PanierItem> panierItemList = new ArrayList<>();
    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Stored before initShopItems so the later photo and upload callbacks can find views
        // inside it.
        this.rootView = rootView;
        ProfilHelper.initHeader(rootView, getActivity());
        initShopItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the photo child fragment is open, the cart content stays hidden when the fragment
        // comes back to the foreground.
        if(photoFragment){
            switchBackFromPhotoFragment();
        }
    }

    private void updateShopItems(){
        // On SQLException the list stays empty after the clear, so the screen falls back to its
        // empty-cart state.
        panierItemList.clear();
        try {
            PanierItemDaoImpl panierItemDao = new PanierItemDaoImpl(getContext());
            panierItemList.addAll(panierItemDao.getAll());
        } catch (SQLException e) {
            Log.e(PanierFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    private PanierAdapter mPanierItemsAdapter;

    private void initShopItems(){
        updateShopItems();
        // The recycler setup and the adapter are created only when this first read finds items;
        // the adapter is given panierItemList itself.
        if(!panierItemList.isEmpty()) {
            shopItemRecycleView.setHasFixedSize(false);
            // use a linear layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            shopItemRecycleView.setLayoutManager(mLayoutManager);
            shopItemRecycleView.setNestedScrollingEnabled(false);

            // specify an adapter
            mPanierItemsAdapter = new PanierAdapter(panierItemList, getContext(), this);
            shopItemRecycleView.setAdapter(mPanierItemsAdapter);
        }
        // updateView reads the database again and sets the visibility of the empty message, list,
        // button and content block.
        updateView(false);
    }

    /**
     * isSupression is true after a deletion, so the adapter gets the freshly reloaded list; it is
     * false on first display, right after initShopItems has built the adapter.
     */
    private void updateView(boolean isSupression){
        updateShopItems();
        // Empty cart: only the empty message shows, and the checkout button and content block are
        // hidden.
        if(panierItemList.isEmpty()) {
            textviewEmptyPanier.setVisibility(View.VISIBLE);
            shopItemRecycleView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            contenuLayout.setVisibility(View.GONE);
        }else{
            if(isSupression){
                mPanierItemsAdapter.updateData(panierItemList);
            }
            textviewEmptyPanier.setVisibility(View.GONE);
            shopItemRecycleView.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            contenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With owerWrite true the photo fragment is built with the connected user's current picture
     * URL and a true flag; with false it is built without arguments.
     */
    private void switchToPhotoFragment(boolean owerWrite){
        final View contenuLayout = this.rootView.findViewById(R.id.contenuLayout);
        contenuLayout.setVisibility(View.INVISIBLE);
        PhotoAbonnementFragment.CallbackListener callbackListener = new PhotoAbonnementFragment.CallbackListener() {
            @Override
            public void onConservePhoto(boolean conserver, String filePath) {
                if (conserver) {
                    showProgress();
                    uploadImage(filePath);
                } else {
                    updateDatabasePanier();
                    contenuLayout.setVisibility(View.VISIBLE);
                    getChildFragmentManager().popBackStack();
                    photoFragment = false;
                }
            }
        };

        PhotoAbonnementFragment photoAbonnementFragment;
        User user = LoginHelper.getConnectedUser(App.getContext());
        if (!owerWrite) {
            photoAbonnementFragment = PhotoAbonnementFragment.newInstance();
        }else{
            photoAbonnementFragment = PhotoAbonnementFragment.newInstance(user.getUserPictureUrl(), true);
        }

        photoAbonnementFragment.setMListener(callbackListener);
        // Added to the child back stack so the callbacks' popBackStack calls can close it and the
        // listener below can track it.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, photoAbonnementFragment)
                .addToBackStack(null)
                .commit();
        // The earlier listener is removed first, so repeated checkouts do not stack several
        // listeners on the child manager.
        if(backStackListener != null) getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
        backStackListener = new FragmentManager.OnBackStackChangedListener() {

            public void onBackStackChanged() {
                // A back stack count of 0 means the photo fragment is gone, so the cart content
                // reappears; a count of 1 or more keeps it hidden.
                if(getChildFragmentManager().getBackStackEntryCount() == 0) contenuLayout.setVisibility(View.VISIBLE);
                else contenuLayout.setVisibility(View.GONE);
            }
        };
        getChildFragmentManager().addOnBackStackChangedListener(backStackListener);

        photoFragment = true;
    }


    /**
     * Set when the photo step opens and cleared when it is popped, either after declining or after
     * the user data refresh.
     */
    private boolean photoFragment = false;

    private FragmentManager.OnBackStackChangedListener backStackListener;

    private void switchBackFromPhotoFragment(){
        rootView.findViewById(R.id.contenuLayout).setVisibility(View.INVISIBLE);
    }

    /**
     * Uploads the picture file with the user and Firebase tokens as a call registered through
     * addRetrofitCall. On success the returned URL starts the profile update, while the photo flag
     * is cleared and the cart is reloaded; on failure the progress is hidden, a Snackbar is shown
     * and the photo fragment stays open.
     */
    private void uploadImage(final String filePath) {
        final Context context = getContext();
        final File file = new File(filePath);
        addRetrofitCall(RestWSCalls.uploadImage(context,
                                                ConfigurationHelper.getVirtuelTicketURL(),
                                                file, LoginHelper.getUserToken(),
                                                LoginHelper.getUserFirebaseToken(), new UploadPictureCallback() {
                    @Override
                    public void onSucessus(String pictureUrl) {
                        updateProfilImage(pictureUrl);
                        updateDatabasePanier();
                        updateShopItems();
                    }

                    @Override
                    public void errorSuccess(String message) {
                        hideProgress();
                        Snackbar.make(rootView, "Upload unsucessfully",Snackbar.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Sends the connected user's current fields back unchanged except for the new picture URL,
     * trimming the mail when there is one. Returns without a request when no user is connected.
     */
    private void updateProfilImage(final String url) {
        final User user = LoginHelper.getConnectedUser();
        if(user == null) return;

        final Context context = getContext();
        addRetrofitCall(RestWSCalls.updateUserFromWS(context,
                ConfigurationHelper.getVirtuelTicketURL(),
                LoginHelper.getUserToken(),
                user.getUserName(),
                user.getUserLastname(),
                user.getBirthdayDate(),
                user.getUserPhoneNumer(),
                user.getUserMail() != null ? user.getUserMail().trim():user.getUserMail(),
                FieldHelper.getUpdateAddress(user.getAddress()),
                url,
                String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                new UserLoggedCallback() {
                    @Override
                    public void successUserLogged(List<User> user, int nbInCart) {
                        try {
                            // Only the first returned user is saved locally; a save failure is
                            // logged and the flow still goes on to the user data refresh.
                            if(user != null && ! user.isEmpty()){
                                UserDaoImpl userDao = new UserDaoImpl(context);
                                userDao.save(user.get(0));
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Log.e("SAVE", e.getMessage(), e);
                        }
                        updateUserDataFromWS(url);
                    }
                    @Override
                    public void errorUserLogged(String message) {
                        Log.d("ProductFragment", "on error update profil image");
                        hideProgress();
                        Snackbar.make(rootView, "error",Snackbar.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Last step of the photo flow: on completion it hides progress, shows the cart content, pops
     * the photo fragment, clears photoFragment and loads the new picture into the header. On error
     * only the progress is hidden, so the photo fragment stays open.
     */
    private void updateUserDataFromWS(final String url){
        addRetrofitCall(LoginHelper.updateUserDataFormWS(new CompletListener() {
            @Override
            public void onComplete(Object... message) {
                hideProgress();
                contenuLayout.setVisibility(View.VISIBLE);
                getChildFragmentManager().popBackStack();
                photoFragment = false;
                updatePhotoViews(url);
            }

            @Override
            public void onError(String message) {
                hideProgress();
                Log.d("ProductFragment", "on error update user data");
            }
        }));
    }

    /**
     * Clears isPhotoMandatory on each item that has it, both in memory and in the database, so the
     * next checkout skips the photo step; a save error is printed and the loop goes on.
     */
    private void updateDatabasePanier(){
        for(PanierItem item : panierItemList){
            if(item.isPhotoMandatory()){
                try {
                    final PanierItemDaoImpl panierItemDao = new PanierItemDaoImpl(getContext());
                    item.setPhotoMandatory(false);
                    panierItemDao.save(item);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the picture URL with Glide into the profile image inside this fragment's header panel.
     */
    private void updatePhotoViews(String imagePath){
        final View panelProfile = rootView.findViewById(R.id.panel_profile);
        final ImageView imageViewProfile = panelProfile.findViewById(fr.passcongres.lia.R.id.imgProfilePicture);

        Glide.with(App.getContext())
                .load(imagePath)
                .into(imageViewProfile);
    }


    private ProgressDialog progressDialog;

    /**
     * Returns false as soon as one item has isPhotoMandatory set, and true otherwise, including
     * for a null or empty list; for example, items flagged [false, true] give false.
     */
    private boolean checkIsPhotoMandatory(){
        if(panierItemList == null) return true;
        if(!panierItemList.isEmpty()){
            for (PanierItem item : panierItemList) {
                if(item.isPhotoMandatory()){
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_panier;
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
    protected boolean applyDefaultPadding() {
        return false;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public boolean isProfilSelectControlsShown(){
        return false;
    }

    /**
     * Removes the row at index from the list, deletes it from the database, then reloads with
     * updateView(true). With 3 items, index 1 deletes the second row and an index of 3 or more is
     * ignored.
     */
    @Override
    public void deletePanierItem(int index) {
        if(panierItemList != null){
            if(panierItemList.size() > index) {
                try {
                    PanierItemDaoImpl panierItemDao = new PanierItemDaoImpl(getContext());
                    panierItemDao.delete(panierItemList.remove(index));
                } catch (SQLException e) {
                    Log.e(PanierFragment.class.getSimpleName(), e.getMessage(), e);
                }
                updateView(true);
            }
        }
    }

    /**
     * Stores the new quantity as text in shopItemMaxBuy, so nbItem 3 is saved as "3", then reloads
     * the list and refreshes the adapter; an index at or past the list size is ignored.
     */
    @Override
    public void changePanierItem(int index, int nbItem) {
        if(panierItemList != null) {
            if(panierItemList.size() > index) {
                try {
                    PanierItemDaoImpl panierItemDao = new PanierItemDaoImpl(getContext());
                    PanierItem panierItem = panierItemList.get(index);
                    panierItem.setShopItemMaxBuy(String.valueOf(nbItem));
                    panierItemDao.save(panierItem);
                } catch (SQLException e) {
                    Log.e(PanierFragment.class.getSimpleName(), e.getMessage(), e);
                }
                updateShopItems();
                mPanierItemsAdapter.updateData(panierItemList);
            }
        }

    }

    /**
     * With bank card saving enabled the card lookup is handed to the presenter and no payment
     * screen opens here; otherwise payment opens directly with the cart and a false flag.
     */
    public void goToStep1(View v){
        for (PanierItem panierItem : panierItemList) {
        }
        if(FeaturesHelper.isBankCardSavingEnabled()) {
             presenter.retrieveBankCardInfos(getContext(), ConfigurationHelper.getVirtuelTicketURL(),
                     LoginHelper.getUserToken());
        }else{
            RedirectionTickethelper.openPaymentFromPanier((BaseActivityView) getActivity(), panierItemList, false);
        }
    }

    @Override
    public void requestWithCardToUse(ArrayList<EXTRA> cardList) {
        if(cardList != null && !cardList.isEmpty()) {
            mListener.replaceFragment(PanierPaymentWithCardFragment.newInstance());
        }else{
            noRegistredCard();
        }
    }

    @Override
    public void noRegistredCard(){
        if(FeaturesHelper.isSavingCardPopupEnabled()) {
            DilaogHelper.showDialogWithConfirmation(getContext(),
                    getString(R.string.app_name),
                    getString(R.string.popup_savecard_label),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RedirectionTickethelper.openPaymentFromPanier((BaseActivityView) getActivity(), panierItemList, true);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RedirectionTickethelper.openPaymentFromPanier((BaseActivityView) getActivity(), panierItemList, false);
                        }
                    },
                    getString(R.string.common_button_yes),
                    getString(R.string.common_button_no));
        }else{
            RedirectionTickethelper.openPaymentFromPanier((BaseActivityView) getActivity(), panierItemList, false);
        }
    }

    @Override
    public void errorRetrievingCards() {
        Log.v("PaymentWithCardFragment", "errorRetrievingCards");
        noRegistredCard();
    }

    @Override
    public void onDestroy() {
        // Clears the static cache only if it still points to this instance, so a newer cached
        // fragment is kept.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
