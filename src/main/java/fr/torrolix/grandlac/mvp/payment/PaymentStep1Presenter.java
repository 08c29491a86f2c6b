package fr.torrolix.grandlac.mvp.payment;

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;

/**
 * Payment step 1 presenter
 */
public class PaymentStep1Presenter extends BaseFragmentPresenter<PaymentStep1View> {}
