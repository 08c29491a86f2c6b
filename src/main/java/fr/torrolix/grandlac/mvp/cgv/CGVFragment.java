/*
 * Shows the terms text in a WebView. Once the view exists it asks CGVPresenter to fetch the terms,
 * and the presenter calls showWebView back with the HTML to render. A static field caches one
 * instance: getInstance hands it out and onDestroy clears it.
 */
package fr.torrolix.grandlac.mvp.cgv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;

public class CGVFragment
        extends BaseFragment<CGVView, CGVPresenter, CGVFragment.OnFragmentInteractionListener>
        implements CGVView {

    /**
     * Cached instance shared by getInstance and newInstance; every newInstance call overwrites it.
     */
    static CGVFragment mFragment;

    protected WebView textCgv;

    public static CGVFragment getInstance() {
        if(mFragment == null) {
            // newInstance stores the new fragment in mFragment, so its return value is not needed
            // here.
            newInstance();
        }

        return mFragment;
    }

    @Override protected void bindViews(View view) {
        textCgv = (WebView) view.findViewById(R.id.cgv_description);
    }

    public static CGVFragment newInstance() {
        mFragment = new CGVFragment();

        return mFragment;
    }

    @Override public CGVPresenter createPresenter() {
        return new CGVPresenter();
    }

    @Override public Integer getTitle() {
        return R.string.menu_label_cgv_base;
    }

    @Override public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_CGV;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If getActivity() returns null, the presenter skips both the web request and the cached
        // fallback.
        presenter.getCGV(getActivity());
    }

    @Override public void showWebView(final String text) {
        // The helper's return value replaces the field, so the load below and any later load use
        // whatever WebView it hands back.
        textCgv = AppUtils.getWebViewWithParams(textCgv);
        // With a null base URL and the text/html, utf-8 pair, the string is rendered as an HTML
        // page rather than treated as an address.
        textCgv.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

    @Override public int getLayout() {
        return R.layout.fragment_cgv;
    }

    @Override public boolean isAuthenticationRequired() {
        return false;
    }

    @Override public boolean isProfilSelectControlsShown() {
        return false;
    }

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {
    }

    @Override
    public void onDestroy() {
        // The cache is cleared only while it still points at this fragment, so destroying an older
        // instance does not drop a newer one.
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
