/*
 * Loads the contact HTML for the contact view. When the device is online, it fetches the HTML with
 * a REST call, shows it and caches it in preferences under "PREF_CONTACT_CONTENT". When offline,
 * it shows that cached copy instead. The progress indicator is shown first and hidden in each
 * callback and offline branch, each time only if a view is still attached.
 */
package fr.torrolix.grandlac.mvp.contact;

import android.content.Context;
import android.util.Log;

import fr.torrolix.grandlac.helper.AppUtils;
import fr.torrolix.grandlac.helper.ConfigurationHelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener;
import fr.torrolix.ticketvirtuelle.library.helpers.PreferenceTicketHelper;
import fr.torrolix.ticketvirtuelle.library.models.contact.Contact;
import fr.torrolix.ticketvirtuelle.library.resthelper.RestWSCalls;

/**
 * Presenter to the contact view
 */
public class ContactPresenter extends BaseFragmentPresenter<ContactView> {


    /**
     * The context is needed for the connectivity check and for the preference store, so a null
     * context skips both the fetch and the cached read.
     */
    public void getCOntact(final Context ctx) {
        if (isViewAttached()) {
            getView().showProgress();
        }
        if (ctx != null) {
            if (AppUtils.isConnectedTointernet(ctx)) {
                // The call is registered through addRetrofitCall, and its result arrives in the
                // listener below.
                addRetrofitCall(RestWSCalls.getContact(ConfigurationHelper.getClientURL(), new CompletListener() {
                    @Override
                    public void onComplete(Object... object) {
                        if (isViewAttached()) {
                            getView().hideProgress();
                        }

                        try {
                            // The first argument is expected to be a Contact. A failed cast or an
                            // empty array is caught below and only logged, so nothing is shown or
                            // cached.
                            Contact contact = (Contact) object[0];

                            if (isViewAttached()) {
                                getView().showWebView(contact.getContent());
                            }
                            if (ctx != null)
                                PreferenceTicketHelper.getInstance(ctx).putStringPreference("PREF_CONTACT_CONTENT", contact.getContent());
                        } catch (Exception e) {
                            Log.e("PgetCOntact", e.getMessage(), e);
                        }

                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On error only the progress is hidden, and the cached content is not
                        // shown as a fallback.
                        if (isViewAttached()) {
                            getView().hideProgress();
                        }
                    }
                }));
            } else {
                // The offline branch reads the copy stored under "PREF_CONTACT_CONTENT".
                if (isViewAttached()) {
                    // This shows whatever the last successful online load stored.
                    getView().showWebView(PreferenceTicketHelper.getInstance(ctx).getStringPreference("PREF_CONTACT_CONTENT"));
                }
                if (isViewAttached()) {
                    getView().hideProgress();
                }
            }
        }
    }
}
