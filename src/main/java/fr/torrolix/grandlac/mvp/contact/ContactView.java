package fr.torrolix.grandlac.mvp.contact;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

/**
 * Contract for the contact page. Content arrives as one HTML string.
 */
public interface ContactView extends BaseFragmentView {

    /**
     * To show the webview with the given HTML content
     *
     */
    void showWebView(String contentHtml);
}
