/*
 * Declares the document screen's MVP pair: a view interface and a presenter typed to that view.
 */
package fr.torrolix.grandlac.mvp.document

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter
import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView

interface DocumentContract {
    interface View : BaseFragmentView

    abstract class Presenter : BaseFragmentPresenter<View>()
}
