/*
 * View contract for the third payment step; it adds nothing to the base fragment view.
 */
package fr.torrolix.grandlac.mvp.payment;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface PaymentStep3View extends BaseFragmentView {
}
