/*
 * Turns a stream of document actions into a stream of UI models for the document screen, with one
 * private pipeline per action type merged in reduce. GetProducts loads products through the
 * injected repository and caches the shop items that carry documents in shopItems. UpdateDocument
 * later patches documents inside that cache, so it has effect only after a product load.
 * UploadDocument sends each local file and reports the returned ids in OnDocumentUploadedIds,
 * whose fields match the arguments of CreateSubmission. DownloadPdf saves a user document under
 * the app's download directory, and each accepted network request is bracketed by OnLoading(true)
 * and OnLoading(false).
 */
package fr.torrolix.grandlac.mvp.document.mvvm

import android.annotation.SuppressLint
import android.os.Environment
import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.di.RepositoryComponent
import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.grandlac.repository.ProductRepository
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.utils.copyInputStreamToFile
import fr.torrolix.ticketvirtuelle.library.helpers.CustomAsyncTask
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem
import fr.torrolix.ticketvirtuelle.library.resthelper.RestRetrofitClient
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject
import java.io.File
import java.io.IOException
import java.io.InputStream
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.jetbrains.anko.doAsync
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Adapts a Retrofit call to an Observable. The call is enqueued when this function runs, not on
 * subscription, and the AsyncSubject keeps the single result so a late subscriber still receives
 * it. A null body, as Retrofit gives for unsuccessful status codes, becomes an error carrying the
 * response message.
 */
private inline fun <reified T> Call<T>.getObservable() : Observable<T>{
    val subject = AsyncSubject.create<T>()

    enqueue(object : Callback<T?> {

        override fun onFailure(call: Call<T?>, t: Throwable) {
            subject.onError(t)
        }

        override fun onResponse(call: Call<T?>, response: Response<T?>) {
            val body = response.body()
            if(body != null) {
                subject.onNext(body)
                subject.onComplete()
            }else {
                Timber.e(response.message())
                subject.onError(Throwable(response.message()))
            }
        }
    })
    return subject
}

class DocumentTranslator : BaseTranslator<DocumentAction, DocumentUIModel>() {

    /**
     * Null until the first product load; written by getProducts and read, with its documents
     * mutated in place, by updateDocument.
     */
    var shopItems: List<ShopItem>? = null

    /**
     * Filled by inject(component), which must have run before a GetProducts action is handled, or
     * this lateinit property throws.
     */
    @Inject
    lateinit var productRepository: ProductRepository

    /**
     * An error escaping any pipeline becomes one final OnError, after which the merged stream
     * completes and later actions are not processed.
     */
    override fun Observable<DocumentAction>.reduce(): Observable<DocumentUIModel> {

        return Observable.mergeArray(
            ofType(DocumentAction.GetProducts::class.java).getProducts(),
            ofType(DocumentAction.UpdateDocument::class.java).updateDocument(),
            ofType(DocumentAction.UploadDocument::class.java).uploadDocument(),
            ofType(DocumentAction.CreateSubmission::class.java).createSubmission(),
            ofType(DocumentAction.DownloadPdf::class.java).downloadPdf()
        )
            .onErrorReturn { DocumentUIModel.OnError(it) }
    }

    override fun inject(component: RepositoryComponent) {
        component.inject(this)
    }

    private fun Observable<DocumentAction.GetProducts>.getProducts(): Observable<DocumentUIModel> {
        return flatMap {
            // A null productType list is reported as OnError with the response's error message and
            // leaves the cache unchanged.
            return@flatMap productRepository.getProducts(
                url,
                networkId,
                getUserToken(),
                productType
            )
                .flatMap { productResponse ->
                    return@flatMap productResponse.response.productType?.let { productTypes ->
                        if (productTypes.isNotEmpty()) {
                            // Flattens every product type's shop items into one list, e.g. types
                            // holding [A, B] and [C] give [A, B, C], then keeps only items with at
                            // least one document.
                            val shopItems = arrayListOf<ShopItem>()
                            productTypes.forEach { productType ->
                                shopItems.addAll(productType.shopItem)
                            }
                            shopItems.filter { shopItem ->
                                shopItem.documents.isNotEmpty()
                            }.let {
                                // The same list instance is cached and emitted, so changes
                                // updateDocument makes to its documents are visible through the
                                // OnProducts list.
                                this@DocumentTranslator.shopItems = it
                                Observable.just(DocumentUIModel.OnProducts(it))
                            }

                        }
                        else{
                            // An empty product type list clears the cache, so later updates find
                            // nothing.
                            shopItems = listOf()
                            Observable.just(DocumentUIModel.OnProducts(listOf()))
                        }
                    }
                        ?: Observable.just(DocumentUIModel.OnError(Throwable(productResponse.response.error.errorMessage)))
                }
                .onErrorReturn {
                    // Request failures become OnHttpError; because this comes before concatWith,
                    // OnLoading(false) still follows.
                    DocumentUIModel.OnHttpError(it)
                }
                .startWith(
                    DocumentUIModel.OnLoading(true)
                )
                .concatWith(Observable.just(DocumentUIModel.OnLoading(false)))
        }
    }

    private fun Observable<DocumentAction.UpdateDocument>.updateDocument(): Observable<DocumentUIModel> {
        return flatMap { action ->
            shopItems?.let {
                // Finds the first cached document whose uuid matches per hasSameUuid, copies the
                // incoming userDocument onto it and stops, leaving any later match untouched.
                it.forEach { shopItem ->
                    shopItem.documents.forEach { document ->
                        if (document.hasSameUuid(action.document)) {
                            document.userDocument = action.document.userDocument
                            return@flatMap Observable.just(DocumentUIModel.OnDocumentUpdated())
                        }
                    }
                }
            }
            // With no cache yet or no matching uuid, the action yields nothing.
            return@flatMap Observable.empty<DocumentUIModel>()
        }
    }

    private fun Observable<DocumentAction.UploadDocument>.uploadDocument(): Observable<DocumentUIModel> {
        return flatMap { action ->
            val documentIds = arrayListOf<Int>()
            // Only documents with a local file are uploaded; documents already holding a
            // documentId without a local file are added later by createSubmission.
            val filesToUpload = action.shopItem.documents.filter {
                it.userDocument?.localFile != null
            }
            // concatWith subscribes only after every upload has completed, so
            // OnDocumentUploadedIds carries the filled list, or an empty one when no document has
            // a local file. A failed upload skips it and emits OnLoading(false) then OnHttpError.
            return@flatMap Observable.fromIterable(filesToUpload)
                .flatMap { document ->
                    val file =
                        File(document.userDocument?.localFile)
                    val requestFile = RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        file
                    )
                    val embedded = MultipartBody.Part.createFormData(
                        "document",
                        file.name,
                        requestFile
                    )
                    // Uploads run concurrently under flatMap; each response's documentId is
                    // appended to documentIds in arrival order and nothing is emitted per file.
                    RestRetrofitClient.getApiService(context, url).uploadUserDocument(
                        embedded,
                        getUserToken(),
                        getUserId(),
                        document.documentTypeId
                    ).flatMap {
                        documentIds.add(it.response.documentId)
                        return@flatMap Observable.empty<DocumentUIModel>()
                    }
                }.startWith(
                    DocumentUIModel.OnLoading(true)
                ).concatWith(
                    Observable.just(
                        DocumentUIModel.OnDocumentUploadedIds(
                            documentIds,
                            action.shopItem
                        )
                    )
                ).concatWith(
                    Observable.just(DocumentUIModel.OnLoading(false))
                ).onErrorResumeNext { it: Throwable ->
                    Observable.just(
                        DocumentUIModel.OnLoading(false),
                        DocumentUIModel.OnHttpError(it)
                    )
                }
        }
    }

    private fun Observable<DocumentAction.CreateSubmission>.createSubmission(): Observable<DocumentUIModel> {
        return flatMap { action ->
            val existingDocs =
                action.shopItem.documents.filter {
                    // Documents with an id and no pending local file are already on the server and
                    // are resubmitted by id.
                    it.userDocument?.documentId != null && it.userDocument?.localFile == null
                }
            // union returns a set, so duplicates drop: existing [3, 5] with new [5, 8] give [3, 5,
            // 8], sent as the JSON text "[3,5,8]".
            val filesToSubmit = existingDocs.mapNotNull {
                it.userDocument?.documentId?.toInt()
            }.union(action.newUploadIds)

            // Failures here are reported as OnSubmissionError, not OnHttpError, after
            // OnLoading(false).
            return@flatMap RestRetrofitClient.getApiService(context, url).createSubmission(
                getUserToken(), JSONArray(filesToSubmit).toString(), action.shopItem.shopItemId
            )
                .map {
                    // The cast widens the element type so startWith and concatWith accept the
                    // other DocumentUIModel subclasses.
                    DocumentUIModel.OnSubmissionCreated(it.response) as DocumentUIModel
                }
                .startWith(
                    DocumentUIModel.OnLoading(true)
                )
                .concatWith(Observable.just(DocumentUIModel.OnLoading(false)))
                .onErrorResumeNext { it: Throwable ->
                    Observable.just(
                        DocumentUIModel.OnLoading(false),
                        DocumentUIModel.OnSubmissionError(it)
                    )
                }
        }
    }

    private fun Observable<DocumentAction.DownloadPdf>.downloadPdf(): Observable<DocumentUIModel> {
        return flatMap { action ->
            val subject = AsyncSubject.create<DocumentUIModel>()
            val downloadDirectory = getDownloadDirectory()
            val path = "$downloadDirectory/${action.userDocument.documentName}"
            val file = File(
                path
            )
            // Refuses any name whose resolved path leaves the download directory D, e.g.
            // "../a.pdf". The added separator stops a sibling such as D followed by "x" from
            // passing the prefix test; a refused name emits no loading models.
            if (!file.canonicalPath.startsWith(File(downloadDirectory).canonicalPath + File.separator)) {
                return@flatMap Observable.just<DocumentUIModel>(
                    DocumentUIModel.OnDownloadPdfFail(
                        Throwable("download fail!!")
                    )
                )
            }
            // CustomAsyncTask calls back with the written file or null, and either way the subject
            // emits one model and completes, so the trailing OnLoading(false) is emitted.
            CustomAsyncTask(action.userDocument.url!!, file) {
                if (it != null) {
                    subject.onNext(
                        DocumentUIModel.OnPdfDownloaded(
                            it.absolutePath,
                            action.userDocument.documentTypeName
                        )
                    )
                    subject.onComplete()
                } else {
                    subject.onNext(
                        DocumentUIModel.OnDownloadPdfFail(
                            Throwable("download fail!!")
                        )
                    )
                    subject.onComplete()
                }
            }.execute()
            return@flatMap subject.doOnError {
                DocumentUIModel.OnHttpError(it)
                DocumentUIModel.OnLoading(false)
            }.startWith(
                DocumentUIModel.OnLoading(true)
            ).concatWith(Observable.just(DocumentUIModel.OnLoading(false)))
        }
    }


    @SuppressLint("StaticFieldLeak")
    private fun writeResponseBodyToDisk(body: ResponseBody?, futureFile: File?): Boolean {
        doAsync {
            try {
                var inputStream: InputStream? = null
                try {
                    inputStream = body?.byteStream()
                    inputStream?.let { stream ->
                        futureFile?.let {
                            it.copyInputStreamToFile(stream)
                        }
                    }
                } catch (e: IOException) {
                } finally {
                    inputStream?.close()
                }
            } catch (e: IOException) {
            }
        }
        return true
    }


    private fun getDefaultDirectory(): String {
        val file = File(
            Environment.getExternalStorageDirectory().toString() + "/" + context.getString(
                R.string.storage
            ) + "/upload/"
        )
        if (!file.isDirectory) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    /**
     * Builds the download folder under external storage, named after the storage string resource,
     * and creates it if missing. absolutePath drops the trailing slash, so callers add the
     * separator themselves.
     */
    private fun getDownloadDirectory(): String {
        val file = File(
            Environment.getExternalStorageDirectory().toString() + "/" + context.getString(
                R.string.storage
            ) + "/download/"
        )
        if (!file.isDirectory) {
            file.mkdirs()
        }
        return file.absolutePath
    }

    private val productType by lazy { 1 }

    private val networkId by lazy { 157.toString() }

    /**
     * Resolved on first use, so App.getContext() is not called when the translator is constructed.
     */
    private val context by lazy { App.getContext() }

    private val url by lazy { "https://api.example/ticketing/1.7/" }

    /**
     * Read on each call, so every request uses the current login token.
     */
    private fun getUserToken() = LoginHelper.getUserToken()

    private fun getUserId() = LoginHelper.getUserID()


}
