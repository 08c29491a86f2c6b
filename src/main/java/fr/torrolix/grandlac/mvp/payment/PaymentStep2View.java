/*
 * View contract that PaymentStep2Fragment implements; adds nothing to BaseFragmentView.
 */
package fr.torrolix.grandlac.mvp.payment;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface PaymentStep2View extends BaseFragmentView {

}
