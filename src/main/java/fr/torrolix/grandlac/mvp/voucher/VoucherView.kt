/*
 * A marker view contract that adds nothing to BaseFragmentView.
 */
package fr.torrolix.grandlac.mvp.voucher

import fr.torrolix.grandlac.mvp.base.view.BaseFragmentView

interface VoucherView : BaseFragmentView
