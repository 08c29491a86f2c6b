/*
 * Presenter for the news screen that adds nothing to the BaseFragmentPresenter behaviour.
 */
package fr.torrolix.grandlac.mvp.actualite;

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;

public class ActualitePresenter extends BaseFragmentPresenter<ActualiteView> {
}
