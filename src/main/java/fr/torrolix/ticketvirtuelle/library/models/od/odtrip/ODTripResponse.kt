/*
 * Gson envelope that deserialises the JSON "response" key into an ODTripContainer through
 * CommonRequestResponse.
 */
package fr.torrolix.ticketvirtuelle.library.models.od.odtrip

import com.google.gson.annotations.SerializedName

import fr.torrolix.ticketvirtuelle.library.models.CommonRequestResponse

class ODTripResponse(
    @SerializedName("response")
    override var response: ODTripContainer
) : CommonRequestResponse<ODTripContainer>()
