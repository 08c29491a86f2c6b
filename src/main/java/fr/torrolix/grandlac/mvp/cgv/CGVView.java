/*
 * View contract for the terms screen; showWebView receives the HTML to render.
 */
package fr.torrolix.grandlac.mvp.cgv;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface CGVView extends BaseFragmentView {
    void showWebView(String text);
}
