/*
 * Gson envelope that maps the JSON "response" key onto a Submission through CommonRequestResponse.
 */
package fr.torrolix.ticketvirtuelle.library.models.submission

import com.google.gson.annotations.SerializedName

import fr.torrolix.ticketvirtuelle.library.models.CommonRequestResponse

class SubmissionResponse(
    @SerializedName("response")
    override var response: Submission
) : CommonRequestResponse<Submission>()
