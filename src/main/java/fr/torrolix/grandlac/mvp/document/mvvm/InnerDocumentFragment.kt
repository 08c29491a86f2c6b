/*
 * Shows the user's shop items as a list, each with its required documents, and lets the user
 * attach, remove, view and upload PDF files for them. The fragment sends DocumentAction requests
 * through addAction and gets DocumentUIModel results back in render, which sends each result to a
 * handler. Uploading is a chain of round trips. The upload button sends UploadDocument, the
 * uploaded ids come back and are sent as CreateSubmission, and a created submission triggers
 * GetProducts, which rebuilds the list. Files are picked in PdfDocumentActivity, which returns the
 * edited document through onActivityResult. Files are shown in PdfActivity.
 */
package fr.torrolix.grandlac.mvp.document.mvvm

import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prilara.github.kotlinutils.addTo
import com.prilara.github.kotlinutilsrecyclerview.GenericAdapter

import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.helper.ApplicationLifeParams
import fr.torrolix.grandlac.mvp.document.DocumentFragment
import fr.torrolix.grandlac.mvp.pdf.PdfActivity
import fr.torrolix.grandlac.mvp.scan.PdfDocumentActivity
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.grandlac.utils.getDateAndTime
import fr.torrolix.grandlac.utils.makeShortToast
import fr.torrolix.grandlac.utils.toogleVisibleGone
import fr.torrolix.grandlac.utils.visibleOrGone
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.getNotificationStatus
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.getShopItemStatus
import fr.torrolix.ticketvirtuelle.library.models.submission.Submission
import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class InnerDocumentFragment : BaseUiFragment<DocumentAction, DocumentUIModel, DocumentTranslator>() {


    /**
     * The translator comes from the activity's ViewModelProviders scope, so fragments of the same
     * activity get the same DocumentTranslator instance.
     */
    override fun translator(): DocumentTranslator = ViewModelProviders.of(requireActivity(),
            BaseTranslator.Factory).get(DocumentTranslator::class.java)

    companion object {
        const val ADD_PHOTO_REQUEST_CODE = 1
    }

    /**
     * Shop item passed in the "shop_item" argument; onProducts uses it to open that item's details
     * on the first matching bind.
     */
    private var expandedItem : ShopItem? = null

    override fun render(ui: DocumentUIModel) {
        // Results that arrive while the fragment is not visible are dropped, not queued, so a
        // hidden fragment does not redraw until a later result arrives.
        if(isVisible) {
            when (ui) {
                is DocumentUIModel.OnProducts -> onProducts(ui.products)
                is DocumentUIModel.OnDocumentUpdated -> onDocumentUpdated()
                is DocumentUIModel.OnDocumentUploadedIds -> onDocumentUploadedIds(ui.ids,ui.shopItem)
                is DocumentUIModel.OnSubmissionCreated -> onSubmissionCreated(ui.submission)
                is DocumentUIModel.OnSubmissionError -> onSubmissionError(ui.throwable)
                is DocumentUIModel.OnHttpError -> Timber.e(ui.throwable)
                is DocumentUIModel.OnLoading -> view!!.findViewById<FrameLayout>(R.id.loadingProgress).visibleOrGone(ui.isLoading)
                is DocumentUIModel.OnPdfDownloaded -> showPdfFile(ui.uriFile,ui.documentTypeName)
                is DocumentUIModel.OnDownloadPdfFail -> context?.makeShortToast(R.string.common_alert_error)
                else -> Timber.e("unknown case!!")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inner_document, container, false)
    }

    /**
     * Order matters here: initFragment sets the layout manager before any product list can arrive
     * and set an adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.apply {
            expandedItem= getParcelable("shop_item")
        }

        initFragment()

        // This local collection holds only the token subscription, so it can be disposed from
        // inside its own callback without touching the fragment's other subscriptions.
        val tmpDisposable = CompositeDisposable()

        ApplicationLifeParams.tokenReplaySubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only a true token value loads products. The subscription is then disposed,
                    // so a replayed or later value never triggers a second GetProducts. False
                    // values are ignored and the subscription stays open.
                    if (it){
                        addAction(DocumentAction.GetProducts(
                                requireContext()
                        )
                        )
                        if(!tmpDisposable.isDisposed)
                            tmpDisposable.dispose()
                    }
                }
                ).addTo(tmpDisposable)
        // The collection is also added to the fragment's disposables, so it is disposed with the
        // others if no true value ever arrives.
        tmpDisposable.addTo(getDisposables())

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            ADD_PHOTO_REQUEST_CODE -> {
                // The result code is not checked; any result carrying a "document" extra updates
                // the document, and a result without one is ignored.
                data?.getParcelableExtra<UserDocument>("document")?.let{
                    addAction(DocumentAction.UpdateDocument(it))
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Makes the automatic expansion of expandedItem happen once. After the first matching bind,
     * recycled or rebound rows keep whatever state the user gave them.
     */
    var firstLaunch = true

    private fun onProducts(products : List<ShopItem>){
        // The status of the whole list decides the banner at the top and is stored in
        // ApplicationLifeParams for use elsewhere.
        val productStatus = products.getNotificationStatus()
        onNotification(productStatus)
        ApplicationLifeParams.informedDocumentStatus = productStatus
        // A new adapter is built on every product result, so rebinding always reads the latest
        // list. Inside the bind lambda, this is the view holder.
        view!!.findViewById<RecyclerView>(R.id.documentRecyclerView).adapter = GenericAdapter(R.layout.container_shop_item,products)
        { item,_ ->
            val holder = this
            val itemStatus = item.getShopItemStatus()
            holder.containerView.findViewById<ImageView>(R.id.imgProductStatus)
                    .setImageDrawable(getStatusDrawable(itemStatus))
            // Status icons for items being checked or awaiting review are layered drawables whose
            // R.id.animation layer is an AnimationDrawable, which must be started by hand.
            if (itemStatus == DocumentStatus.VALIDATING || itemStatus == DocumentStatus.PENDING){
                holder.containerView.findViewById<ImageView>(R.id.imgProductStatus).drawable?.let { drawable ->
                    if (drawable is LayerDrawable) {
                        val ad = drawable.findDrawableByLayerId(R.id.animation) as AnimationDrawable
                        ad.start()
                    }
                }

            }
            holder.containerView.findViewById<TextView>(R.id.txtProductName).text = item.shopItemName
            holder.containerView.findViewById<ImageView>(R.id.btnDrawerArrow).setOnClickListener{
                holder.containerView.findViewById<ConstraintLayout>(R.id.itemDetails).apply {
                    toogleVisibleGone()
                }
            }

            // Each shop item row holds a nested list of its required documents, rebuilt with a new
            // adapter on every bind.
            holder.containerView.findViewById<RecyclerView>(R.id.requiredDocuments).layoutManager = LinearLayoutManager(requireContext(),RecyclerView.VERTICAL,false)

            holder.containerView.findViewById<RecyclerView>(R.id.requiredDocuments).adapter = GenericAdapter(R.layout.container_user_document, item.documents){ document,_->

                //Expiration date
                if(document.userDocument?.expiresAt !=null){
                    containerView.findViewById<TextView>(R.id.txtExpiredDate).apply {
                        visibleOrGone(true)
                        text = String.format(getString(R.string.expire_in) ,getDateAndTime(document.userDocument?.expiresAt))
                    }
                }
                else{
                    containerView.findViewById<TextView>(R.id.txtExpiredDate).visibleOrGone(false)
                }

                //presence of file
                if (document.userDocument?.localFile != null){
                    containerView.findViewById<ImageView>(R.id.btnAddDocument)
                            .setImageDrawable(requireContext().getDrawable(R.drawable.doc_bt_delete))
                }

                containerView.findViewById<TextView>(R.id.txtDocumentName).text = document.documentTypeName
                containerView.findViewById<TextView>(R.id.txtUploadFileName).text = document.userDocument?.localFileName

                if (document.userDocument?.documentName != null){
                    containerView.findViewById<TextView>(R.id.txtSubmittedFile).apply {
                        visibleOrGone(true)
                        text = document.userDocument?.documentName
                    }
                    // Only PENDING, VALIDATING and VALID hide the add group; the other cases leave
                    // it unchanged.
                    when (document.userDocument?.status) {
                        DocumentStatus.EMPTY -> {
                        }
                        DocumentStatus.PENDING -> {
                            containerView.findViewById<Group>(R.id.groupAdd).visibleOrGone(false)
                        }
                        DocumentStatus.VALIDATING -> {
                            containerView.findViewById<Group>(R.id.groupAdd).visibleOrGone(false)
                        }
                        DocumentStatus.VALID -> {
                            containerView.findViewById<Group>(R.id.groupAdd).visibleOrGone(false)
                        }
                        DocumentStatus.INVALID -> {
                        }
                        DocumentStatus.EXPIRED -> {
                        }
                        else -> {}
                    }
                }
                else{
                    containerView.findViewById<TextView>(R.id.txtSubmittedFile).apply {
                        visibleOrGone(false)
                    }
                }



                // Tapping the local file name opens the picked, not yet uploaded file, using its
                // local path.
                containerView.findViewById<TextView>(R.id.txtUploadFileName).setOnClickListener{
                    document.userDocument?.localFile?.let {
                        showPdfFile(it,document.documentTypeName)
                    }
                }

                // The same button adds or removes depending on whether a local file is attached.
                // Removing changes the document model in place, so the next bind and
                // isUserDocumentUploadable see the file as gone.
                containerView.findViewById<ImageView>(R.id.btnAddDocument).setOnClickListener{
                    if(document.userDocument?.localFile == null){
                        addDocument(document)
                    }
                    else{
                        //Remove the PDF previously uploaded
                        containerView.findViewById<ImageView>(R.id.btnAddDocument)
                                .setImageDrawable(requireContext().getDrawable(R.drawable.ic_doc_add_3))
                        document.userDocument?.localFile = null
                        containerView.findViewById<TextView>(R.id.txtUploadFileName).text = ""
                        // The upload button belongs to the parent shop item row, so it is found
                        // through the outer holder's itemView, not the document row.
                        holder.itemView.findViewById<Button>(fr.passcongres.lia.R.id.btnUpload)?.isEnabled = false
                    }
                }

                // A submitted file is fetched from the server through DownloadPdf; the result
                // comes back as OnPdfDownloaded and opens through showPdfFile.
                containerView.findViewById<TextView>(R.id.txtSubmittedFile).setOnClickListener{
                    if (document.userDocument?.url != null) {
                        document.userDocument?.let {
                            addAction(DocumentAction.DownloadPdf(it))
                        }
                    }
                }

                //Manage status alert
                containerView.findViewById<FrameLayout>(R.id.statusDetailContainer).apply {
                    // Recycled rows keep the status view added by an earlier bind, so it must be
                    // removed before a new one is added.
                    if(childCount!= 0) {
                        containerView.findViewById<FrameLayout>(R.id.statusDetailContainer)
                                .removeAllViews()
                    }
                    // A missing userDocument and EMPTY both use the empty layout; any status not
                    // listed here uses the undefined layout.
                    val layoutId = if (document.userDocument == null) {
                        R.layout.view_document_empty
                    } else when(document.userDocument?.status){
                        DocumentStatus.VALID -> { R.layout.view_document_valid}
                        DocumentStatus.INVALID -> { R.layout.view_document_invalid }
                        DocumentStatus.PENDING,DocumentStatus.VALIDATING -> { R.layout.view_document_pending}
                        DocumentStatus.EXPIRED -> { R.layout.view_document_expired}
                        DocumentStatus.EMPTY -> { R.layout.view_document_empty}
                        else -> { R.layout.view_document_undefined }
                    }

                    val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val view = inflater.inflate(layoutId, null)
                    containerView.findViewById<FrameLayout>(R.id.statusDetailContainer)
                            .addView(view)

                    if(
                        document.userDocument?.status ==  DocumentStatus.VALIDATING ||
                        document.userDocument?.status ==  DocumentStatus.PENDING
                                ){
                        // This expects the pending layout's root to be a ViewGroup whose second
                        // child, at index 1, is an ImageView; changing that layout's child order
                        // breaks this cast.
                        val image = (containerView.findViewById<FrameLayout>(
                                        R.id.statusDetailContainer)
                                        .getChildAt(0) as ViewGroup)
                                        .getChildAt(1) as ImageView
                        image.setImageDrawable(requireContext().getDrawable(R.drawable.animation_doc_info))
                        (image.drawable as AnimationDrawable).start()
                    }
                }
            }

            // The enabled state is recomputed on every bind, so notifyDataSetChanged after an
            // error or an update brings the button back into line with the documents.
            holder.containerView.findViewById<Button>(R.id.btnUpload).isEnabled = isUserDocumentUploadable(item)
            holder.containerView.findViewById<Button>(R.id.btnUpload).setOnClickListener {
                // The button is disabled at once to block repeat taps while the upload chain runs.
                // It is enabled again only when the row is rebound.
                holder.containerView.findViewById<Button>(R.id.btnUpload).isEnabled = false
                addAction(DocumentAction.UploadDocument(item))
            }


            if(firstLaunch && expandedItem!= null && expandedItem?.shopItemId == item.shopItemId){
                holder.containerView.findViewById<ConstraintLayout>(R.id.itemDetails).visibleOrGone(true)
                firstLaunch = false
            }
        }
    }

    private fun onDocumentUpdated(){
        // Rebinds every row from the existing adapter's data, which the update changed in place.
        // The adapter must already exist, so this expects a product result to have come first.
        view!!.findViewById<RecyclerView>(R.id.documentRecyclerView).adapter!!.notifyDataSetChanged()
    }

    private fun onSubmissionCreated(submission: Submission) {
        // A created submission reloads the products so the server's new statuses replace the local
        // state.
        addAction(DocumentAction.GetProducts(requireContext()))
    }

    private fun onSubmissionError(throwable: Throwable){
        Timber.e(throwable)
        (parentFragment as DocumentFragment).displaySnakeBar(getString(R.string.common_alert_network_error))
        // Rebinding re-enables the upload button that was disabled when the upload started, so the
        // user can retry.
        view!!.findViewById<RecyclerView>(R.id.documentRecyclerView).adapter?.notifyDataSetChanged()
    }

    private fun onDocumentUploadedIds(ids : List<Int>,shopItem: ShopItem){
        addAction(DocumentAction.CreateSubmission(ids,shopItem))
    }

    private fun onNotification(informedStatus: DocumentStatus){
        // EMPTY, UNDEFINED and any other status map to -1, meaning no banner.
        val layoutId = when (informedStatus){
            DocumentStatus.VALID -> R.layout.frame_validate_document
            DocumentStatus.PENDING, DocumentStatus.VALIDATING -> R.layout.frame_waiting_document
            DocumentStatus.INVALID,DocumentStatus.EXPIRED -> R.layout.frame_update_document
            else -> -1
        }

        if (layoutId != -1 ){

            // The banner is inflated anew each time and the old one removed, so repeated product
            // results do not stack banners. Its close button only hides the container, and the
            // next product result can show it again.
            view!!.findViewById<FrameLayout>(R.id.alertContainer).apply {
                visibleOrGone(true)
                val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(layoutId, null)
                removeAllViews()
                this.addView(view)
                findViewById<ImageView>(R.id.btnCloseAlert).setOnClickListener {
                    this@InnerDocumentFragment.view!!.findViewById<FrameLayout>(R.id.alertContainer).visibleOrGone(false)
                }
            }
        }
        else{
            view!!.findViewById<FrameLayout>(R.id.alertContainer).visibleOrGone(false)
        }

    }

    /**
     * Must run after the view exists, because it reads view with a non-null assertion.
     */
    private fun initFragment(){
        view!!.findViewById<RecyclerView>(R.id.documentRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@InnerDocumentFragment.context, RecyclerView.VERTICAL,false)
        }
        view!!.findViewById<LinearLayout>(R.id.btnInfos).setOnClickListener{

            val view = layoutInflater.inflate(R.layout.view_document_help,null)
            val dialog = AlertDialog.Builder(requireContext()).setView(view).setCancelable(true).create()

            view.findViewById<View>(fr.passcongres.lia.R.id.btnOk).setOnClickListener {
                dialog.dismiss()
            }

            view.findViewById<View>(fr.passcongres.lia.R.id.btnOk).setOnClickListener{
                dialog.dismiss()
            }

            view.findViewById<View>(R.id.btnClose).setOnClickListener{
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    internal fun getStatusDrawable(status: DocumentStatus): Drawable {
        // Written as an expression with no else, so the compiler forces every DocumentStatus value
        // to be handled here.
        val drawableId = when (status){
            DocumentStatus.VALID -> R.drawable.document_valid
            DocumentStatus.EMPTY, DocumentStatus.UNDEFINED -> R.drawable.document_empty
            DocumentStatus.INVALID -> R.drawable.document_invalid
            DocumentStatus.PENDING ,DocumentStatus.VALIDATING -> R.drawable.document_pending
            DocumentStatus.EXPIRED -> R.drawable.document_expired
        }
        // Loads through the application context, not the fragment's, so this works even while the
        // fragment is not attached.
        return App.getContext().getDrawable(drawableId)
    }

    //Manage upload button disable status
    internal fun isUserDocumentUploadable(shopItem: ShopItem): Boolean{
        var hasLocalFile = false

        shopItem.documents?.forEach {

            if (it.userDocument == null) {
                // This returns from the whole function, not just from this forEach step, because
                // forEach is inline.
                return false
            }

            if (it.userDocument?.url == null
                    && it.userDocument?.localFile == null) {
                return false
            }

            if (it.userDocument?.localFile != null) {
                hasLocalFile = true
            }
        }
        return hasLocalFile
    }

    /**
     * The document travels under the "document" key, the same key onActivityResult reads back.
     */
    internal fun addDocument(document : UserDocument) {
        val intent = Intent(requireContext(), PdfDocumentActivity::class.java)
        val bundle = Bundle().apply {
            putParcelable("document",document)
        }
        intent.putExtras(bundle)
        startActivityForResult(intent,ADD_PHOTO_REQUEST_CODE)
    }

    /**
     * Takes either a local file path or a downloaded file's uri; both go to PdfActivity under
     * "uri_Key", with the document type name under "type_Key".
     */
    internal fun showPdfFile(pathPdf: String,documentType: String?) {
        val intent = Intent(requireContext(), PdfActivity::class.java)
        val bundle = Bundle().apply {
            putString("uri_Key",pathPdf)
            putString("type_Key",documentType)
        }
        intent.putExtras(bundle)
        startActivity(intent)
    }

}
