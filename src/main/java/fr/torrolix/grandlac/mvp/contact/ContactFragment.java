package fr.torrolix.grandlac.mvp.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment;
import fr.torrolix.ticketvirtuelle.library.callback.SendTechnicalEmailCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Contact page that loads its HTML from ContactPresenter. It needs no login and hides the profile
 * controls. A long press on the page or on the toolbar emails the log file to support.
 */
public class ContactFragment extends BaseFragment<ContactView, ContactPresenter, ContactFragment.OnFragmentInteractionListener> implements ContactView {

    // Attributes
    protected WebView textContact;

    /**
     * The shared instance is held statically. getInstance reuses it, while newInstance always
     * replaces it.
     */
    static ContactFragment mFragment;

    @Override
    protected void bindViews(View view) {
        textContact = view.findViewById(R.id.contact_description);
    }

    @Override
    public boolean isProfilSelectControlsShown(){
        return false;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Method to get an unique (singleton) instance of this fragment
     *
     * @return the running instance of this fragment
     */
    public static ContactFragment getInstance() {
        // Create an instance only when none exists yet, so repeated calls return the same
        // fragment.
        if (mFragment == null) {
            newInstance();
        }
        return mFragment;
    }

    public static ContactFragment newInstance() {
        mFragment = new ContactFragment();
        return mFragment;
    }

    @Override
    public ContactPresenter createPresenter() {
        return new ContactPresenter();
    }

    /**
     * @return the fragment title to be displayed in the Action Bar
     */
    @Override
    public Integer getTitle() {
        return R.string.menu_label_contact_base;
    }

    @Override
    public NavigationDrawerItem getMenuItem() {
        return NavigationDrawerItem.MENU_CONTACT;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter shows progress, then loads the contact HTML. It fetches from the network
        // when online and uses the stored preference when offline. With a null activity no content
        // is loaded.
        presenter.getCOntact(getActivity());


        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // On long click, we generate a mail with the content of the log file
                mCompositeDisposable.add(AppUtils.sendLogEmailToSupportTeam(getContext(), new SendTechnicalEmailCallback() {

                    /**
                     * Called when the we need to open the external email application, usually when the log file is successfully generated.
                     *
                     * @param intent Intent to open the external application.
                     */
                    @Override
                    public void openSendEmailApplication(@NotNull Intent intent) {
                        // Hide progress before leaving for the chooser so it is not still spinning
                        // when the user returns.
                        hideProgress();
                        startActivity(Intent.createChooser(intent, getString(R.string.select_email_application)));
                    }

                    /**
                     * Called in case there is no external application configured to send emails.
                     */
                    @Override
                    public void displayNoExternalAppAvailable() {
                        hideProgress();
                        displaySnakeBar(v, getString(R.string.no_external_mail_app_available));
                    }

                    /**
                     * Called when an unexpected error happens
                     *
                     * @param throwable Unexpected error.
                     */
                    @Override
                    public void unexpectedError(@NotNull Throwable throwable) {
                        hideProgress();
                        displaySnakeBar(v, getString(R.string.common_alert_error));
                    }
                }));

                // Progress is shown after the log request is queued, and every callback below
                // hides it again. Returning true consumes the long click.
                showProgress();
                return true;
            }
        };

        // We need to register the listener on this fragment's view
        view.setOnLongClickListener(longClickListener);

        // And we need to register it on the toolbar
        if (getActivity() != null) {
            // The toolbar belongs to the activity layout and may be absent. The listener is only
            // attached when it is found.
            View toolbarView = getActivity().findViewById(R.id.toolbar_for_tickets);
            if (toolbarView != null)
                toolbarView.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    public void showWebView(String contentHtml) {
        // The WebView is reconfigured on every call, and the field takes whatever view the helper
        // returns.
        textContact = AppUtils.getWebViewWithParams(textContact);
        // The charset is passed as the encoding so non-ASCII contact text is decoded as UTF-8.
        textContact.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
    }

    /**
     * @return the fragment layout
     */
    @Override
    public int getLayout() {
        return R.layout.fragment_contact;
    }

    public interface OnFragmentInteractionListener extends BaseFragment.OnFragmentInteractionListener {

    }

    @Override
    public void onDestroy() {
        if (mFragment == this) {
            mFragment = null;
        }
        super.onDestroy();
    }
}
