/*
 * Shows the stored user profiles in a list so one can be picked, and offers a button to add a
 * profile. When the view is created, it reads every user from the local database; if none are
 * found, it signs out and launches the next screen instead. The adapter forwards item actions to
 * the presenter, which does the network work, while add requests go out through the host listener.
 * A single instance is cached in a static field: set on creation, cleared on destroy.
 */
package fr.torrolix.grandlac.mvp.profilselect;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.adapters.ProfilSelectAdapter;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.LoginHelper;
import fr.torrolix.grandlac.listeners.ProfilChangedListener;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsFragmentKt;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProfilSelectFragment extends BaseFragment<ProfilSelectView, ProfilSelectPresenter, ProfilSelectFragment.OnFragmentInteractionListener> implements ProfilSelectView {


    /**
     * Host callbacks combine base fragment navigation with profile-change events, so mListener can
     * also be handed to the adapter as a ProfilChangedListener.
     */
    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener, ProfilChangedListener {
    }

    /**
     * Shared cache read by getInstance; onDestroy resets it only when it still points at the
     * fragment being destroyed.
     */
    static ProfilSelectFragment mFragment;
    RecyclerView mRecyclerView;
    FloatingActionButton floatingActionButton;

    /**
     * Starts empty so getUsers has a list before onViewCreated runs; a failed database read leaves
     * it as it was.
     */
    List<User> users = new ArrayList<>();


    private ProfilSelectAdapter mProfilSelectAdapter;

    public ProfilSelectFragment() {
    }

    /**
     * Hands back the cached static instance and creates one when none is cached.
     */
    public static ProfilSelectFragment getInstance() {
        if (mFragment == null) {
            mFragment = newInstance();
        }
        return mFragment;
    }


    public static ProfilSelectFragment newInstance() {
        // Always replaces the cached instance, unlike getInstance, which reuses it.
        mFragment = new ProfilSelectFragment();
        return mFragment;
    }

    @Override
    protected void bindViews(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerview_profils_select);
        floatingActionButton = view.findViewById(R.id.fab_add_profil);
        if (floatingActionButton != null)
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProfile(v);
                }
            });
    }

    @Override
    public ProfilSelectPresenter createPresenter() {
        ProfilSelectPresenter presenter = new ProfilSelectPresenter();
        // The adapter may not exist yet when the presenter is built; onViewCreated wires it in
        // that case, so either order links the two.
        if(mProfilSelectAdapter!=null)
            mProfilSelectAdapter.setListener(presenter);
        return presenter;
    }

    @Override
    public Integer getTitle() {
        return R.string.profiles_login_select_title_profiles_profiling;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!LoginHelper.isConnectedStep2(getContext())) {
            floatingActionButton.setVisibility(View.INVISIBLE);
        }
        try {
            users = new UserDaoImpl(getContext()).getAll();
        } catch (SQLException e) {
            e.printStackTrace(System.err);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // With at least one stored user nothing extra happens here; with null or an empty list the
        // user is signed out and moved on, and the adapter below is still built.
        if (users != null && users.size() > 0)
            ;
        else {
            LoginHelper.signOut(null);
            launchFragment();
        }
        mProfilSelectAdapter = new ProfilSelectAdapter(getContext(), users, presenter, mListener);
        if(presenter!=null)
            mProfilSelectAdapter.setListener(presenter);
        mRecyclerView.setAdapter(mProfilSelectAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFragment == this) {
            mFragment = null;
        }
    }

    @Override
    public List<User> getUsers() {
        return users;
    }

    @Override
    public void addProfilRequest(Context context) {
        // Delegates to the listener held by the base fragment.
        mListener.addProfilRequest();
    }

    @Override
    public void showUserProfilLoggedError() {

    }

    public void addProfile(View v) {
        // Opens the settings screen in place of this one, passing false to its factory.
        mListener.replaceFragment(SettingsFragmentKt.getInstance(false));
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_profil_select;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return null;
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return false;
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
