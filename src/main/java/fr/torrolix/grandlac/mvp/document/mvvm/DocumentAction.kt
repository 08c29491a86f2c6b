/*
 * Defines the closed set of inputs that DocumentTranslator reacts to, each routed to its own
 * pipeline by type in reduce.
 */
package fr.torrolix.grandlac.mvp.document.mvvm

import android.content.Context
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument

sealed class DocumentAction {
    class GetProducts(val context: Context) : DocumentAction()
    class UpdateDocument(val document: UserDocument) : DocumentAction()
    class UploadDocument(val shopItem: ShopItem) : DocumentAction()
    /**
     * newUploadIds are merged with the ids of the shop item's already uploaded documents to form
     * the submitted list.
     */
    class CreateSubmission(val newUploadIds: List<Int>, val shopItem: ShopItem) : DocumentAction()
    class DownloadPdf(val userDocument: UserDocument) : DocumentAction()
}
