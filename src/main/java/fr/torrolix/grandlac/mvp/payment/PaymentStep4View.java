/*
 * Calls the step 4 presenter makes on its screen: ending checkout and loading the payment page.
 */
package fr.torrolix.grandlac.mvp.payment;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface PaymentStep4View extends BaseFragmentView{
    void cancelPaymentTunnel();
    void loadUrl(String token);
}
