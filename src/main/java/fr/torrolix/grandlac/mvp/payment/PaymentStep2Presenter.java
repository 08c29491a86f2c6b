/*
 * Declares nothing of its own; checkRequired, which the fragment calls, comes from
 * BaseFragmentPresenter.
 */
package fr.torrolix.grandlac.mvp.payment;

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;

public class PaymentStep2Presenter extends BaseFragmentPresenter<PaymentStep2View> {

}
