/*
 * Presenter for the main activity that adds nothing to its base.
 */
package fr.torrolix.grandlac.mvp.main;

import fr.torrolix.grandlac.mvp.base.presenter.BaseActivityPresenter;

public class MainActivityPresenter extends BaseActivityPresenter<MainActivityView> {
}
