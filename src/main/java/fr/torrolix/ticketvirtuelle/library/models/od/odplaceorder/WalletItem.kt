/*
 * One wallet line: an item id with its quantity, carried as a string.
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder

import com.google.gson.annotations.SerializedName

data class WalletItem(
        @SerializedName("itemId") val itemId: String,
        @SerializedName("userQuantity") val userQuantity: String
)
