/*
 * Shop view contract adding nothing to BaseFragmentView; ShopFragment implements it.
 */
package fr.torrolix.grandlac.mvp.shop;

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView;

public interface ShopView extends BaseFragmentView {
}
