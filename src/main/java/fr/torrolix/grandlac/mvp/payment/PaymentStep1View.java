package fr.torrolix.grandlac.mvp.payment;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

/**
 * Interface used to describe PaymentStep1Fragment view
 */
public interface PaymentStep1View extends BaseFragmentView {}
