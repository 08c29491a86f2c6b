/*
 * Payload carrying a submission id as a CommonResponse.
 */
package fr.torrolix.ticketvirtuelle.library.models.submission

import fr.torrolix.ticketvirtuelle.library.models.CommonResponse

data class Submission(
    val id: Int
) : CommonResponse()
