/*
 * Lists the user actions the scan screen can send. It covers adding, photographing and uploading,
 * joining a finished document, and building a PDF from image URIs.
 */
package fr.torrolix.grandlac.mvp.scan

import android.net.Uri

import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument

sealed class PdfDocumentAction {
    class AddDocument : PdfDocumentAction()
    class TakePicture : PdfDocumentAction()
    class UploadPicture : PdfDocumentAction()
    class JoinDocument(val documentFile: UserDocument?) : PdfDocumentAction()
    /**
     * Carries the image URIs to combine and the document the result belongs to.
     */
    class GeneratePDF(val list:List<Uri>,val document: UserDocument) : PdfDocumentAction()

}
