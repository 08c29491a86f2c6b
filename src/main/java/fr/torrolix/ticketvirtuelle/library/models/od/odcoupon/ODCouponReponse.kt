/*
 * Wraps an ODCoupon as the nullable "response" payload, which stays null when the JSON omits it.
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odcoupon

import com.google.gson.annotations.SerializedName

import fr.torrolix.ticketvirtuelle.library.models.CommonRequestResponse

class ODCouponReponse : CommonRequestResponse<ODCoupon?>() {
    @SerializedName("response")
    override var response: ODCoupon? = null
}
