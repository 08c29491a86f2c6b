/*
 * A deprecated subtype of UserDocument that adds no members.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse

@Deprecated(message = "")
class Document : UserDocument()
