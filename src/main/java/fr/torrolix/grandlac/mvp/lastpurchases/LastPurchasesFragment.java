/*
 * Shows the signed-in user's payment history in a vertical RecyclerView, keeping only entries for
 * the configured ticket network. On view creation it asks LastPurchasesPresenter to load the
 * history and sets up the adapter with an empty list. The presenter later calls showHistoryList,
 * which filters the entries and swaps the new list into the adapter. A static field holds the most
 * recently created instance so getInstance can return it, and onDestroy clears it.
 */
package fr.torrolix.grandlac.mvp.lastpurchases;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.HistoriquePaiementAdapter;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.ticketvirtuelle.library.models.historyreponse.History;

import java.util.ArrayList;

public class LastPurchasesFragment extends BaseFragment<LastPurchasesView, LastPurchasesPresenter, BaseFragment.OnFragmentInteractionListener> implements LastPurchasesView {

    protected RecyclerView mListOfHistory;
    private ArrayList<History> mListOfTransaction;
    private HistoriquePaiementAdapter adapter;


    /**
     * Set by newInstance to the latest created fragment, and cleared in onDestroy only by that
     * same instance.
     */
    static LastPurchasesFragment mFragment;

    @Override
    protected void bindViews(View view) {
        mListOfHistory = view.findViewById(R.id.payemnet_history_recycleview);
    }

    /**
     * Creates the fragment on first use and returns the held instance on later calls.
     */
    public static LastPurchasesFragment getInstance() {
        if (mFragment == null) {
            LastPurchasesFragment.newInstance();
        }
        return mFragment;
    }


    public static LastPurchasesFragment newInstance() {
        mFragment = new LastPurchasesFragment();
        return mFragment;
    }

    @Override
    public LastPurchasesPresenter createPresenter() {
        return new LastPurchasesPresenter();
    }

    @Override
    public Integer getTitle() {
        return R.string.menu_label_purchases_base;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_ACCOUNT_LAST_PURCHASES;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.getListOfhistory(getActivity(), ConfigurationHelper.getVirtuelTicketURL());
        mListOfHistory.setHasFixedSize(false);
        mListOfHistory.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        // The adapter starts with an empty list; showHistoryList later hands it a new filtered
        // list rather than filling this one.
        mListOfTransaction = new ArrayList<>();
        adapter = new HistoriquePaiementAdapter(mListOfTransaction);
        mListOfHistory.setAdapter(adapter);
    }

    @Override
    public void showHistoryList(final ArrayList<History> listOfHistory) {
        // Keep only the purchases made on this app's network
        ArrayList<History> filterList = new ArrayList<>();
        for (History history : listOfHistory) {
            // Network ids are compared as strings, so a configured id of 12 keeps only entries
            // whose network id is exactly "12".
            if (history.getNetworkId().equals(String.valueOf(ConfigurationHelper.getVirtuelTicketNetworkID()))) {
                filterList.add(history);
            }
        }
        adapter.setListOfHistory(filterList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_last_purchases;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    @Override
    public void onDestroy() {
        // The identity check stops this instance from clearing a newer one that newInstance
        // created before this one was destroyed.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
