/*
 * Actions the voucher UI sends: a typed coupon code first, then the payment for a basket.
 */
package fr.torrolix.grandlac.mvp.voucher.mvvm

import fr.torrolix.grandlac.utils.ODBasket

sealed class VoucherAction {
    class ValidateCode(val coupon: String) : VoucherAction()
    class orderPayement(val basket: ODBasket) : VoucherAction()
}
