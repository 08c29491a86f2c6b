/*
 * Sealed set of voucher screen states: a loading flag, an integer error message, payment accepted,
 * or a validated basket.
 */
package fr.torrolix.grandlac.mvp.voucher.mvvm

import fr.torrolix.grandlac.utils.ODBasket

sealed class VoucherUIModel {
    class OnLoading(val isLoading : Boolean) : VoucherUIModel()
    class PlaceOrderError(val messageError : Int) : VoucherUIModel()
    class PaymentTransactionAccepted () : VoucherUIModel()
    class OnValidateCode (val basket : ODBasket): VoucherUIModel()
}
