/*
 * Holds the mutable, nullable parts of an email: sender, subject, body and an attached file.
 */
package fr.torrolix.ticketvirtuelle.library.models

import java.io.File

data class TechnicalEmail(
    var senderEmail: String?,
    var subject: String?,
    var content: String?,
    var attachment: File?
)
