/*
 * Models a user document that Gson reads from JSON and ORMLite stores in profile_documents, linked
 * to a user and a shop item, and passable as Parcelable or Serializable. Each instance gets a
 * random uuid unless one is supplied, and hasSameUuid compares only that value, not databaseId.
 * The companion reduces a list of documents to the one status that ranks highest under
 * DocumentStatus.isSuperior.
 */
package fr.torrolix.ticketvirtuelle.library.models.userresponse

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem

import java.io.File
import java.io.Serializable
import java.util.UUID

import kotlinx.android.parcel.Parcelize

@DatabaseTable(tableName = "profile_documents")
@Parcelize
open class UserDocument constructor(
    val uuid: String = UUID.randomUUID().toString(),

    @DatabaseField(generatedId = true, columnName = "db_user_document_id")
    var databaseId: Int = 0,

    @DatabaseField(foreign = true)
    var user: User? = null,

    @DatabaseField(foreign = true)
    var shopItem: ShopItem? = null,

    @DatabaseField(columnName = "document_id")
    @SerializedName("document_id")
    val documentId: String? = null,

    @DatabaseField(columnName = "document_type_id")
    @SerializedName("document_type_id")
    val documentTypeId: String? = null,

    @DatabaseField(columnName = "document_type_name")
    @SerializedName("document_type_name")
    val documentTypeName: String? = null,

    @DatabaseField(columnName = "document_name")
    @SerializedName("document_name")
    val documentName: String? = null,

    @DatabaseField(columnName = "status")
    @SerializedName("status")
    var status : DocumentStatus = DocumentStatus.UNDEFINED,

    @DatabaseField(columnName = "expires_at")
    @SerializedName("expires_at")
    val expiresAt: String? = null,

    @DatabaseField(columnName = "url")
    @SerializedName("url")
    val url: String? = null,

    @SerializedName("user_document")
    var userDocument: UserDocument? = null,

    var localFile: String? = null

) : Serializable, Parcelable {
    /**
     * Gives the bare name only when localFile is an existing regular file; a missing path or a
     * directory gives null.
     */
    val localFileName: String?
        get() = localFile?.let {
            val file = File(it)
            when {
                file.isFile -> file.name
                else -> null
            }
        }

    fun hasSameUuid(other: UserDocument): Boolean = uuid == other.uuid

    companion object {
        @Suppress("unused")
        @JvmStatic
        fun getDocumentStatus(userDocuments: List<UserDocument>): DocumentStatus {
            // An empty list reports EMPTY; otherwise UNDEFINED, the lowest rank, is the starting
            // value.
            if (userDocuments.isEmpty()) return DocumentStatus.EMPTY
            var highestStatus: DocumentStatus = DocumentStatus.UNDEFINED
            document@ for (document in userDocuments) {
                val documentStatus = document.status
                when {
                    // Only a strictly higher rank replaces the current one, so ties keep the
                    // earlier status; e.g. [PENDING, VALID, INVALID] goes
                    // UNDEFINED→PENDING→VALID→INVALID.
                    !documentStatus.isSuperior(highestStatus) -> continue@document
                    else -> highestStatus = documentStatus
                }
            }
            return highestStatus
        }
    }
}
