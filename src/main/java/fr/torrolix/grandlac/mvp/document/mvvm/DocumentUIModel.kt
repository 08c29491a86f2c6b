/*
 * Defines the closed set of results the document translator emits to the screen. Loading is
 * reported as separate OnLoading(true) and OnLoading(false) values around network work. Failures
 * are split by source: OnHttpError for request failures, OnSubmissionError for submissions,
 * OnDownloadPdfFail for downloads, and OnError for a product response without types or an error
 * reaching the merged stream.
 */
package fr.torrolix.grandlac.mvp.document.mvvm

import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem
import fr.torrolix.ticketvirtuelle.library.models.submission.Submission

sealed class DocumentUIModel {
    class OnLoading(val isLoading: Boolean) : DocumentUIModel()
    class OnDocumentUpdated : DocumentUIModel()
    class OnProducts(val products : List<ShopItem>) : DocumentUIModel()
    /**
     * Pairs the uploaded ids with their shop item, matching the arguments of CreateSubmission.
     */
    class OnDocumentUploadedIds(val ids: List<Int>, val shopItem: ShopItem) : DocumentUIModel()
    class OnSubmissionCreated(val submission: Submission) : DocumentUIModel()
    class OnSubmissionError(val throwable: Throwable) : DocumentUIModel()
    class OnError(val throwable: Throwable) : DocumentUIModel()
    class OnHttpError(val throwable: Throwable) : DocumentUIModel()
    class OnDownloadPdfFail(val throwable: Throwable) : DocumentUIModel()
    class OnPdfDownloaded(val uriFile: String, val documentTypeName: String?) : DocumentUIModel()
}
