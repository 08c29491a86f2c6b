/*
 * Presenter for the third payment step; it adds nothing to the base fragment presenter.
 */
package fr.torrolix.grandlac.mvp.payment;

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;

public class PaymentStep3Presenter extends BaseFragmentPresenter<PaymentStep3View> {
}
