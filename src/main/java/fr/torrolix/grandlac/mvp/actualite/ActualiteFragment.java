/*
 * News screen fragment built on BaseFragment. It supplies its layout, title, drawer menu item and
 * presenter, needs no login, and shows the profile selection controls. A static field holds one
 * shared instance: getInstance creates it on demand, newInstance replaces it, and onDestroy clears
 * it.
 */
package fr.torrolix.grandlac.mvp.actualite;

import android.view.View;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;

public class ActualiteFragment extends BaseFragment<ActualiteView, ActualitePresenter, ActualiteFragment.OnFragmentInteractionListener> implements ActualiteView {


    /**
     * Shared instance; newInstance overwrites it without checking, so a later newInstance call
     * makes getInstance return the new object.
     */
    static ActualiteFragment mFragment;

    public ActualiteFragment() {

    }

    public static ActualiteFragment getInstance() {
        if (mFragment == null) {
            newInstance();
        }
        return mFragment;
    }

    public static ActualiteFragment newInstance() {
        mFragment = new ActualiteFragment();
        return mFragment;
    }

    @Override
    public Integer getTitle() {
        return R.string.menu_label_news;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_actualite;
    }

    /**
     * No views are bound here; BaseFragment.onCreateView still inflates the layout and applies the
     * default top padding.
     */
    @Override
    protected void bindViews(View rootView) {
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_NEWS;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public ActualitePresenter createPresenter() {
        return new ActualitePresenter();
    }

    @Override
    public boolean isProfilSelectControlsShown() {
        return true;
    }

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {

    }

    @Override
    public void onDestroy() {
        // Cleared only if this is still the held instance, so destroying an older fragment after
        // newInstance replaced it keeps the newer one reachable.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
