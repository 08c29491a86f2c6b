/*
 * An empty presenter that ties BaseFragmentPresenter to VoucherView.
 */
package fr.torrolix.grandlac.mvp.voucher

import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter

class VoucherPresenter : BaseFragmentPresenter<VoucherView>()
