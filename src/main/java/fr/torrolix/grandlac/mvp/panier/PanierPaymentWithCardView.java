/*
 * Payment outcome callbacks that the card payment screen adds to the base fragment view.
 */
package fr.torrolix.grandlac.mvp.panier;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface PanierPaymentWithCardView extends BaseFragmentView {
    void onPaymentSuccess();

    void onPaymentError();
}
