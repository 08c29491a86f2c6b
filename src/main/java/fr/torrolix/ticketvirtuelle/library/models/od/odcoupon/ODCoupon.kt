/*
 * Gson-mapped coupon: JSON "amount_ht" fills excludingTaxAmount, and code has no annotation, so it
 * reads key "code" and defaults to null.
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odcoupon

import com.google.gson.annotations.SerializedName

import fr.torrolix.ticketvirtuelle.library.models.CommonResponse

import java.math.BigDecimal

data class ODCoupon(
        @SerializedName("amount") val amount: BigDecimal,
        @SerializedName("amount_ht") val excludingTaxAmount: BigDecimal,
        val code: String? = null
) : CommonResponse()
