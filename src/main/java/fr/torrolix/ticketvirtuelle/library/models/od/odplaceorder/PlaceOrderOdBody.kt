/*
 * Gson request body for placing an order, carrying the user, its token, wallet lines, a shipping
 * value and an optional voucher that defaults to null.
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder

import com.google.gson.annotations.SerializedName

data class PlaceOrderOdBody(
        @SerializedName("user_id") val aUserId: String,
        @SerializedName("userToken") val mToken: String,
        @SerializedName("wallet") val wallet: List<WalletItem>,
        @SerializedName("shipping") val shipping: Int,
        @android.support.annotation.Nullable @SerializedName("voucher") val voucher: String?= null
)
