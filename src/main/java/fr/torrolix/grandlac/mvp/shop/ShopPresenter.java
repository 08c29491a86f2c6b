/*
 * Empty shop presenter; all its behaviour comes from BaseFragmentPresenter.
 */
package fr.torrolix.grandlac.mvp.shop;

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;

public class ShopPresenter extends BaseFragmentPresenter<ShopView> {
}
