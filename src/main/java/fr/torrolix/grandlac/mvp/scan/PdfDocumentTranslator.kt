/*
 * Turns the stream of PDF document actions into a stream of UI models by filtering each action
 * subtype with ofType, mapping it one-to-one to its model, and merging the filtered streams back
 * together.
 */
package fr.torrolix.grandlac.mvp.scan

import fr.torrolix.grandlac.di.RepositoryComponent
import fr.torrolix.grandlac.ui.base.BaseTranslator

import io.reactivex.Observable

class PdfDocumentTranslator : BaseTranslator<PdfDocumentAction, PdfDocumentUiModel>() {

    /**
     * Needs no repository, so nothing is taken from the component.
     */
    override fun inject(component: RepositoryComponent) {
        // Left empty on purpose
    }

    /**
     * Events of different subtypes interleave in arrival order, and an action of any subtype not
     * listed here produces no model.
     */
    override fun Observable<PdfDocumentAction>.reduce(): Observable<PdfDocumentUiModel> =
        Observable.mergeArray(
            ofType(PdfDocumentAction.AddDocument::class.java)
                .map { PdfDocumentUiModel.AddDocument() },
            ofType(PdfDocumentAction.TakePicture::class.java)
                .map { PdfDocumentUiModel.OnTakePicture() },
            ofType(PdfDocumentAction.UploadPicture::class.java)
                .map { PdfDocumentUiModel.OnUploadPicture() },
            ofType(PdfDocumentAction.JoinDocument::class.java)
                .map { PdfDocumentUiModel.onJoinDocument(it.documentFile) },
            ofType(PdfDocumentAction.GeneratePDF::class.java)
                .map { PdfDocumentUiModel.onGeneratePDF(it.list, it.document) }
        )

    companion object {
        const val TAG = "PdfDocumentTranslator"
    }
}
