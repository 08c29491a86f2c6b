/*
 * Static navigation helpers that decide which screen the activity shows and keep the fragment back
 * stack consistent with it. getInitFragment picks the entry screen from the login stage and a
 * pending push key. Most open methods clear the back stack through removeBAckStack before calling
 * replaceFragment. On entry, the payment tunnel builds a list of enabled step numbers that always
 * ends in 4 and passes it from step to step. The removeBackStack overloads use that list to pop
 * only the steps that were actually pushed. After a successful payment the cart is emptied, the
 * wallet is reloaded and the entry screen is reopened.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.grandlac.mvp.base.view.BaseActivityView;
import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;
import fr.torrolix.grandlac.mvp.connexion.ConnexionFragment;
import fr.torrolix.grandlac.mvp.detailsticket.DetailsTicketFragment;
import fr.torrolix.grandlac.mvp.document.DocumentFragment;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.payment.PaymentStep1Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep2Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep3Fragment;
import fr.torrolix.grandlac.mvp.payment.PaymentStep4Fragment;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment;
import fr.torrolix.grandlac.mvp.profilselect.ProfilSelectFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsFragmentKt;
import fr.torrolix.grandlac.mvp.shop.ShopFragment;
import fr.torrolix.grandlac.push.RemoteMessageKey;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserAddress;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedirectionTickethelper {
	
	private static final String TAG = "RedirectionTickethelper";

    /**
     * Chooses the entry screen from the login stage. Full login gives the home screen, or the
     * document screen when a document push is pending. First-stage login only gives profile
     * selection, and anything else gives the login screen. Every branch assigns a fragment.
     */
    public static BaseFragment getInitFragment(Context context) {
        BaseFragment redirection = null;
        if (LoginHelper.isConnectedStep2(context)) {// On check si la 2eme étape a été franchi
            if (ApplicationLifeParams.getRemoteMessageKey() == RemoteMessageKey.DOCUMENT) {// (Attention, push d'un doc)
                // The push key is reset before the document screen is created, so it is consumed
                // once and the next call falls through to the home screen.
                ApplicationLifeParams.setRemoteMessageKey(RemoteMessageKey.NONE);
                redirection = new DocumentFragment();
            } else {//(on redirige vers l'accueil)
                //on load les tickets
                TicketHelper.getListOfTickets(context);
                TicketHelper.getValidTicketByUser(context);

                redirection = HomeFragmentHolder.newInstance();
            }
        } else if (LoginHelper.isConnectedStep1(context)) {
            Logger.d("Redirection", "Connecté seulement slep 1 => Profil Select");
            redirection = ProfilSelectFragment.newInstance();
        } else {
            Logger.d("Redirection", "Déconnecté => login");
            redirection = ConnexionFragment.newInstance();
        }
        return redirection;
    }

    /**
     * Clears the whole back stack first so the entry screen becomes the root, and passes it no
     * arguments.
     */
    public static void openInitFragment(FragmentManager fragmentManager, BaseActivityView activity) {
        BaseFragment redirection = getInitFragment(activity.getContext());
        if (redirection != null) {
            removeBAckStack(fragmentManager);
            activity.replaceFragment(redirection, null, true);
        }
    }

    /**
     * Works like the two-argument form but hands the given Bundle to the entry fragment;
     * redirectAfterPaymentSuccess uses this to pass a navigation key.
     */
    public static void openInitFragment(FragmentManager fragmentManager, BaseActivityView activity, Bundle arguments) {
        BaseFragment redirection = getInitFragment(activity.getContext());
        if (redirection != null) {
            removeBAckStack(fragmentManager);
            activity.replaceFragment(redirection, arguments, true);
        }
    }

    /**
     * A null fragment leaves both the back stack and the current screen untouched. Otherwise the
     * stack is cleared so the menu target becomes the root.
     */
    public static void openFromMenuFragment(FragmentManager fragmentManager, BaseActivityView activity, Fragment fragment) {
        if (fragment != null) {
            removeBAckStack(fragmentManager);
            activity.replaceFragment(fragment);
        }
    }
    
    /**
     * Behaves like openFromMenuFragment: the stack is cleared only when a fragment is given.
     */
    public static void openShopFromMenuFragment(FragmentManager fragmentManager, BaseActivityView activity, Fragment fragment) {    	
        if (fragment != null) {
            removeBAckStack(fragmentManager);
            activity.replaceFragment(fragment);
        }
    }
    
    /**
     * After a profile is created, the back stack is cleared and the product list becomes the root
     * screen.
     */
    public static void openAfterNewProfilCreated(FragmentManager fragmentManager, BaseActivityView activity) {
    	removeBAckStack(fragmentManager);
        activity.replaceFragment(ProductFragment.newInstance());
    }

    /**
     * Recreates a fresh instance of the screen the user was on when a new profile was selected.
     * Screens are matched by exact class name, so subclasses of the listed screens do not match.
     * Screens not in the list fall back to openInitFragment.
     */
    public static void openNewProfilSelectedFragment(FragmentManager fragmentManager, BaseActivityView activity, Fragment basefragment) {
        Logger.d("Base", "RedirectionTickethelper.openNewProfilSelectedFragment(\"" + (basefragment == null? "null": basefragment.getClass().getSimpleName()) + "\")");

        BaseFragment fragment = null;
        if (basefragment.getClass().getName().equals(DetailsTicketFragment.class.getName())) {
            fragment = DetailsTicketFragment.newInstance();
        } else if (basefragment.getClass().getName().equals(ProductFragment.class.getName())) {
            fragment = ProductFragment.newInstance();
        } else if (basefragment.getClass().getName().equals(SettingsFragmentKt.class.getName())) {
            fragment = new SettingsFragmentKt();
        } else if (basefragment.getClass().getName().equals(HomeFragmentHolder.class.getName())) {
            fragment = HomeFragmentHolder.newInstance();
        }

        // on supprime tout le backstack
        removeBAckStack(fragmentManager);
        if (fragment != null) {
            activity.replaceFragment(fragment);
        } else {// on ouvre la page principal dans les autres cas !
            // The stack was already cleared above; openInitFragment clears it again before showing
            // the entry screen.
            openInitFragment(fragmentManager, activity);
        }
    }

    /**
     * A profile switch during purchase always restarts at the product list with an empty back
     * stack.
     */
    public static void openNewProfilSelectedForPurchaseFragment(FragmentManager fragmentManager, BaseActivityView activity) {
        Logger.d("Base", "RedirectionTickethelper.openNewProfilSelectedForPurchaseFragment()");

        removeBAckStack(fragmentManager);
        activity.replaceFragment(ProductFragment.newInstance());
    }

    /**
     * Opens settings through getInstance(true) with an empty back stack.
     */
    public static void openNewProfilSelectedForEditFragment(FragmentManager fragmentManager, BaseActivityView activity) {
        Logger.d("Base", "RedirectionTickethelper.openNewProfilSelectedForEditFragment()");

        removeBAckStack(fragmentManager);
        activity.replaceFragment(SettingsFragmentKt.getInstance(true));
    }

    /**
     * Pops every entry on the back stack when the method starts. popBackStack only schedules the
     * pop, so the count read in the loop condition does not drop while looping, and the loop runs
     * once per entry. A null manager is logged and ignored.
     */
    @SuppressWarnings("deprecation")
	private static void removeBAckStack(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            Logger.d(TAG, "should not get null fragmentManager");
            return;
        }
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            safePop(fragmentManager);
        }
    }
    
    /**
     * Skips the pop once the manager's state has been saved, because popping after that point
     * throws IllegalStateException. Such pops are dropped, not retried.
     */
    @SuppressWarnings("deprecation")
	private static void safePop(FragmentManager fragment) {
        if (!fragment.isStateSaved()) {
            fragment.popBackStack();
        }
    }

    /**
     * Pops at most nbStack entries, and never more than the count present at the start. Example: 5
     * entries and nbStack 2 give two pops, while 1 entry and nbStack 3 give one. The before and
     * after logs show the same count because the pops are only scheduled.
     */
    @SuppressWarnings("deprecation")
	public static void removeBackStack(FragmentManager fragment, int nbStack) {
        for (int i = 0; i < fragment.getBackStackEntryCount() && nbStack > 0; i++, nbStack--) {
            Logger.d("RHelperFragmentStack", "before : " + fragment.getBackStackEntryCount());
            safePop(fragment);
            Logger.d("RHelperFragmentStack", "after : " + fragment.getBackStackEntryCount());
        }
    }

    /**
     * Requests a pop for every current entry.
     */
    public static void emptyBackStack(FragmentManager fragment) {
        removeBackStack(fragment, fragment.getBackStackEntryCount());
    }

    /**
     * Leaves one entry: 4 entries give 3 pops. With an empty stack nbStack becomes -1 and nothing
     * is popped.
     */
    public static void removeBackStack(FragmentManager fragment) {
        removeBackStack(fragment, fragment.getBackStackEntryCount() - 1);
    }

    /**
     * Pops one entry per step in fromPaymentArg whose number is at most nbStack. Nothing is popped
     * unless the stack holds more than one entry.
     */
    @SuppressWarnings("deprecation")
	public static void removeBackStack(FragmentManager fragment, ArrayList<Integer> fromPaymentArg, int nbStack) {
        int nbItemsToRemove = getNumberOfItemsToRemoveFromBackstack(fromPaymentArg, nbStack);
        for (int i = 0; fragment.getBackStackEntryCount() > 1 && i < fragment.getBackStackEntryCount() && nbItemsToRemove > 0; i++, nbItemsToRemove--) {
            safePop(fragment);
        }
    }

    /**
     * Counts the listed steps whose number is at most nbStack. Example: steps [1, 3, 4] with
     * nbStack 3 give 2, since steps 1 and 3 were pushed and step 2 was skipped. A null list gives
     * 0.
     */
    private static int getNumberOfItemsToRemoveFromBackstack(ArrayList<Integer> fromPaymentArg, int nbStack) {
        int nbItemsToRemove = 0;
        if (fromPaymentArg == null) {//no specifi steps
            return nbItemsToRemove;
        }
        for (Integer step : fromPaymentArg) {
            if (step <= nbStack) {
                nbItemsToRemove++;
            }
        }
        return nbItemsToRemove;
    }

    /**
     * Runs the same pop loop as removeBackStack(fragment, nbStack), without logging.
     */
    @SuppressWarnings("deprecation")
	public static void removeBackFromPaymentTunnel(FragmentManager fragment, int nbStack) {
        for (int i = 0; i < fragment.getBackStackEntryCount() && nbStack > 0; i++, nbStack--) {
            safePop(fragment);
        }
    }

    /**
     * When profiling is enabled, the shop is shown as root. Otherwise openInitFragment picks the
     * screen and clears the stack a second time.
     */
    public static void openInitFragmentAfterRegistration(FragmentManager fragmentManager, BaseActivityView activity) {
        removeBAckStack(fragmentManager);
        if (FeaturesHelper.isProfilingEnabled()) {
            activity.replaceFragment(ShopFragment.getInstance());
        } else {
            RedirectionTickethelper.openInitFragment(fragmentManager, activity);
        }
    }

    /**
     * Enters the payment tunnel with no ticket id.
     */
    public static void openPaymentFromPanier(BaseActivityView activity, List<PanierItem> panierItems, boolean resaNominative) {
        openPaymentFromPanier(activity, panierItems, resaNominative, null);
    }

    /**
     * Collects the numbers of the enabled payment steps into stackNumber, always ending with 4,
     * and opens the first enabled step with that list. Example: steps 1 and 3 enabled and step 2
     * disabled give [1, 3, 4] and open PaymentStep1Fragment. With no optional step enabled the
     * list is [4] and step 4 opens directly. Only the step 1 check looks at the cart items.
     */
    public static void openPaymentFromPanier(BaseActivityView activity, List<PanierItem> panierItems, boolean resaNominative, String ticketId) {
        ArrayList<Integer> stackNumber = new ArrayList<>();
        if (FeaturesHelper.hasPaymentStep1(activity.getContext(), panierItems)) {
            stackNumber.add(1);
            if (FeaturesHelper.hasPaymentStep2()) {
                stackNumber.add(2);
            }
            if (FeaturesHelper.hasPaymentStep3()) {
                stackNumber.add(3);
            }
            stackNumber.add(4);
            activity.replaceFragment(PaymentStep1Fragment.newInstance(resaNominative, stackNumber, ticketId));

        } else if (FeaturesHelper.hasPaymentStep2()) {
            stackNumber.add(2);
            if (FeaturesHelper.hasPaymentStep3()) {
                stackNumber.add(3);
            }
            stackNumber.add(4);
            activity.replaceFragment(PaymentStep2Fragment.newInstance(resaNominative, stackNumber, ticketId, null));

        } else if (FeaturesHelper.hasPaymentStep3()) {
            stackNumber.add(3);
            stackNumber.add(4);
            activity.replaceFragment(PaymentStep3Fragment.newInstance(resaNominative, stackNumber, ticketId, null, 0, null));

        } else {
            stackNumber.add(4);
            activity.replaceFragment(PaymentStep4Fragment.newInstance(resaNominative, stackNumber, ticketId, null, 0, null, 1, null, null));
        }
    }

    /**
     * Moves past step 1 to the next enabled step, passing on the same stackNumber list and the
     * profiles chosen in step 1.
     */
    public static void openPaymentFromStep1(boolean resaNominative, ArrayList<Integer> stackNumber, BaseActivityView activity, HashMap<String, HashMap<String, String>> selectedProfiles) {
        if (FeaturesHelper.hasPaymentStep2()) {
            activity.replaceFragment(PaymentStep2Fragment.newInstance(resaNominative, stackNumber, selectedProfiles));

        } else if (FeaturesHelper.hasPaymentStep3()) {
            activity.replaceFragment(PaymentStep3Fragment.newInstance(resaNominative, stackNumber, selectedProfiles, 0, null));

        } else {
            activity.replaceFragment(PaymentStep4Fragment.newInstance(resaNominative, stackNumber, selectedProfiles, 0, null, 1, null, null));
        }
    }

    /**
     * Goes to step 3 when it is enabled. Otherwise it goes to step 4 with fixed values for the
     * last three arguments, forwarding the profiles, payment choice and address.
     */
    public static void openPaymentFromStep2(boolean resaNominative, ArrayList<Integer> stackNumber, BaseActivityView activity, HashMap<String, HashMap<String, String>> selectedProfiles, Integer selectedPayment, UserAddress selectedAddress) {
        if (FeaturesHelper.hasPaymentStep3()) {
            activity.replaceFragment(PaymentStep3Fragment.newInstance(resaNominative, stackNumber, selectedProfiles, selectedPayment, selectedAddress));

        } else {
            activity.replaceFragment(PaymentStep4Fragment.newInstance(resaNominative, stackNumber, selectedProfiles, selectedPayment, selectedAddress, 1, null, null));
        }
    }

    /**
     * Last hop of the tunnel: everything gathered so far is handed to step 4 unchanged.
     */
    public static void openPaymentFromStep3(boolean resaNominative, ArrayList<Integer> addInt, BaseActivityView context, HashMap<String, HashMap<String, String>> profiles, Integer topUp, UserAddress selectedAddress, Integer validity, String duration, String civility) {
        context.replaceFragment(PaymentStep4Fragment.newInstance(resaNominative, addInt, profiles, topUp, selectedAddress, validity, duration, civility));
    }
    
    /**
     * @return -1 si erreur, nombre de fragments dans la pile si pas d'erreur.
     */
    public static int getFragmentInTheStack(FragmentManager fragmentManager){
    	// Stays -1 for any exception, including the NullPointerException from a null manager.
    	int count = -1;
        try {
            count = fragmentManager.getBackStackEntryCount();
        }catch (Exception e){
            // Do nothing
        }
    	return count;
    }
    

    /**
     * Redirection apres un paiement réussi
     */
    public static void redirectAfterPaymentSuccess(final FragmentManager fragmentManager, final BaseActivityView baseactivity, final BaseFragmentView view, final BaseFragmentPresenter presenter){
        // Without an activity nothing is shown and the cart is left as it is.
        if(baseactivity == null) return;
        baseactivity.displaySnakeBar(baseactivity.getContext().getString(R.string.common_alert_validated_payment));

        // The cart is emptied and the wallet reloaded only when the presenter still has its view
        // attached and requireConnexion(false) passes. Otherwise only the confirmation snackbar
        // appears.
        if (presenter != null && presenter.isViewAttached() && view.requireConnexion(false)) {
            if (presenter != null && presenter.isViewAttached()) {
                view.showProgress();
            }
            try {
                // On vide le panier puis on recharge le portefeuille
                PanierItemDaoImpl panierItemDao = new PanierItemDaoImpl(baseactivity.getContext());
                // The cart is emptied before the network check, so without a connection the cart
                // is still cleared but no wallet request or redirect follows.
                panierItemDao.deleteAll();
                if (AppUtils.isConnectedTointernet(baseactivity.getContext())) {
                    RestWSCalls.getWallet(baseactivity.getContext(), ConfigurationHelper.getVirtuelTicketURL(), LoginHelper.getConnectedUser(), LoginHelper.getUserToken(), String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()),
                            new CompletListener() {
                                @Override
                                public void onComplete(Object... response) {
                                    if (presenter != null && presenter.isViewAttached()) {
                                        view.hideProgress();
                                    }
                                    try {
                                        Bundle bundle = new Bundle();
                                        // The bundle carries navigation key 1 to whichever entry
                                        // screen openInitFragment picks, after the whole stack is
                                        // cleared.
                                        bundle.putInt("fr.torrolix.ticket.key-navigation", 1);
                                        RedirectionTickethelper.openInitFragment(fragmentManager, baseactivity, bundle);
                                    } catch (Exception e) {
                                        // A failure while redirecting is logged and leaves the
                                        // current screen in place.
                                        Logger.e("Redirection", e);
                                    }
                                }
                                @Override
                                public void onError(String error) {
                                    String retour = null;
                                    // Only an empty_response error gets the checkout-specific
                                    // message. Any other error, including null, shows the generic
                                    // one.
                                    if (error != null && error.equalsIgnoreCase("empty_response")) {
                                        retour = baseactivity.getContext().getString(R.string.common_alert_order_checkout_error);
                                    }
                                    if (presenter != null && presenter.isViewAttached()) {
                                        view.hideProgress();
                                    }
                                    if (presenter != null && presenter.isViewAttached()) {
                                        view.displaySnakeBar(retour == null ? baseactivity.getContext().getString(R.string.common_alert_error) : retour);
                                    }
                                }
                            });
                }
            } catch (SQLException e) {
                // If deleting the cart items fails, the error is logged and the wallet request is
                // skipped.
                Logger.e("SQLException", e);
            }
        }
    }
}
