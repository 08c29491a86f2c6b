/*
 * Closed set of UI states the translator emits; only the join and generate states carry data.
 */
package fr.torrolix.grandlac.mvp.scan

import android.net.Uri

import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument

sealed class PdfDocumentUiModel {
    class AddDocument : PdfDocumentUiModel()

    class OnUploadPicture : PdfDocumentUiModel()

    class OnTakePicture : PdfDocumentUiModel()

    /**
     * The document may be null here, unlike in onGeneratePDF.
     */
    class onJoinDocument(val documentFile: UserDocument?) : PdfDocumentUiModel()

    class onGeneratePDF(val list: List<Uri>, val document: UserDocument) : PdfDocumentUiModel()
}
