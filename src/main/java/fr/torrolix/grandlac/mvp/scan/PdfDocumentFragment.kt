/*
 * Collects scanned or picked images as pages and writes them into one PDF file that is then
 * attached to a UserDocument. User actions are posted with addAction, and the UI models that come
 * back into render open the action sheet, the scanner, the picker or PDF generation. Every image
 * goes through ScanActivity. Its result Uri is added to the RecyclerPagesAdapter and to the shared
 * companion list. The button sends the adapter's list in GeneratePDF, and the onGeneratePDF model
 * draws one bitmap per page, saves the file on external storage and posts JoinDocument with the
 * updated document.
 */
package fr.torrolix.grandlac.mvp.scan

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.esafirm.imagepicker.features.ImagePicker
import com.scanlibrary.ScanActivity

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.grandlac.utils.makeShortToast
import fr.torrolix.grandlac.utils.visibleOrGone
import fr.torrolix.grandlac.views.gone
import fr.torrolix.grandlac.views.visible
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument

import timber.log.Timber

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.LinkedList

class PdfDocumentFragment : BaseUiFragment<PdfDocumentAction, PdfDocumentUiModel, PdfDocumentTranslator>() {

    /**
     * DENSITY is set on each page canvas, and HEIGHT, WIDTH and MARGIN give the bitmap size limit
     * in scaleBitmapIfNeeded. The A4 pair is the PDF page size, which PageInfo.Builder takes in
     * points.
     */
    private val DENSITY = 180
    private val HEIGHT = 1754
    private val WIDTH = 1240
    private val MARGIN = 20
    private val A4_HEIGHT = 842
    private val A4_WIDTH = 595

    override fun render(ui: PdfDocumentUiModel) {
        when {
            ui is PdfDocumentUiModel.AddDocument -> {
                showLayoutAction()
            }
            ui is PdfDocumentUiModel.OnTakePicture -> {
                takePicture()
            }
            ui is PdfDocumentUiModel.OnUploadPicture -> {
                getPicture()
            }
            ui is PdfDocumentUiModel.onGeneratePDF -> {
                generatePDF(ui.list, ui.document)
            }
        }
    }

    /**
     * Each Uri is decoded through MediaStore, shrunk if needed and drawn at the margin on its own
     * page. All pages share one PageInfo whose page number is files.size. The file is named after
     * the current time in milliseconds. Progress is hidden on every path that returns, whether the
     * file was saved, an IOException was caught or storage was not writable.
     */
    fun generatePDF(files: List<Uri?>, document: UserDocument) {

        if (isExternalStorageWritable()) {
            val pdfDocument = PdfDocument()
            var pageInfo: PdfDocument.PageInfo =
                PdfDocument.PageInfo.Builder(A4_WIDTH, A4_HEIGHT, files.size).create()
            val file: File
            try {
                files.forEach {
                    var bitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, it)
                    bitmap = scaleBitmapIfNeeded(bitmap)

                    // startPage and finishPage must pair up before the next page starts or writeTo
                    // is called.
                    val page = pdfDocument.startPage(pageInfo)
                    val canvas = page.canvas
                    // Sets the density that drawn bitmaps are scaled against on this page canvas.
                    canvas.setDensity(DENSITY)
                    canvas.drawBitmap(bitmap, MARGIN.toFloat(), MARGIN.toFloat(), null)
                    pdfDocument.finishPage(page)
                }
                // write the document content

                val targetPdf = getDefaultDirectory() + "/" + Date().time.toString() + ".pdf"
                file = File(targetPdf)
                // use closes the stream even if writeTo throws. The exception then reaches the
                // catch below.
                FileOutputStream(file).use { pdfDocument.writeTo(it) }
            } catch (e: IOException) {
                Timber.e(e)
                dimissProgress()
                context?.makeShortToast(R.string.common_alert_error)
                return
            } finally {
                // close the document
                pdfDocument.close()
            }
            // The nested UserDocument is created when absent, so that localFile can hold the path
            // of the new PDF.
            if (document.userDocument == null)
                document.userDocument = UserDocument()
            document.userDocument?.localFile = file.absolutePath
            dimissProgress()
            addAction(PdfDocumentAction.JoinDocument(document))
        } else {
            dimissProgress()
            context?.makeShortToast(R.string.common_alert_error)
        }


    }


    /**
     * Scoped to the activity, so every fragment of the same activity gets the same translator
     * instance.
     */
    override fun translator(): PdfDocumentTranslator {
        return ViewModelProviders.of(requireActivity(), BaseTranslator.Factory).get(PdfDocumentTranslator::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mListBitmap lives in the companion object and is shared by all instances, so each new
        // view starts it over empty.
        mListBitmap = LinkedList<Uri>()

        val arguments = arguments

        // Without a UserDocument under DOCUMENT, nothing is set up and the fragment leaves through
        // the back action.
        if (arguments != null && arguments.getParcelable<Parcelable>(DOCUMENT) != null) {
            val document = arguments.getParcelable<Parcelable>(DOCUMENT) as UserDocument

            view.findViewById<RecyclerView>(R.id.rv_pages).layoutManager = GridLayoutManager(requireContext(), 3)
            // The adapter starts empty, and its callback asks for the add action sheet again.
            val mAdapter = RecyclerPagesAdapter(mutableListOf<Uri>()) {
                addAction(PdfDocumentAction.AddDocument())
            }
            view.findViewById<RecyclerView>(R.id.rv_pages).adapter = mAdapter
            view.findViewById<RelativeLayout>(R.id.layout_add_document).setOnClickListener { showLayoutAction() }

            // Progress is shown here and hidden later by generatePDF. The list is copied, so pages
            // added afterwards do not change the request.
            view.findViewById<Button>(R.id.btnAddAttachments).setOnClickListener {
                showProgress()
                val adapter = view.findViewById<RecyclerView>(R.id.rv_pages).adapter
                if (adapter is RecyclerPagesAdapter) {
                    addAction(PdfDocumentAction.GeneratePDF(adapter.getList().toMutableList(), document))
                }
            }

        } else {
            Timber.e("no argument found!!")
            requireActivity().onBackPressed()
        }


    }


    /**
     * The path is the external storage root, then the app's storage string resource, then upload.
     * Missing folders are created before the path is returned.
     */
    private fun getDefaultDirectory(): String {

        val dir = File(
            Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.storage) + "/upload/"
        )
        //create it if it does not exist
        if (!dir.isDirectory) {
            dir.mkdirs()
        }

        return dir.absolutePath
    }


    private fun showLayoutAction() {
        val bottomSheetDialog = LayoutActionDialog(requireContext(), R.style.CustomBottomSheetDialogTheme)
        bottomSheetDialog.setCancelable(true)
        bottomSheetDialog.show()

    }

    /**
     * Inner class, so its clicks can post actions through the fragment's addAction. Each option
     * cancels the sheet after posting.
     */
    private inner class LayoutActionDialog(context: Context, @StyleRes theme: Int) : BottomSheetDialog(context, theme) {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.layout_action_popup)

            findViewById<LinearLayout>(R.id.layout_scan)!!.setOnClickListener {
                addAction(PdfDocumentAction.TakePicture())
                this.cancel()
            }
            findViewById<LinearLayout>(R.id.layout_upload)!!.setOnClickListener {
                addAction(PdfDocumentAction.UploadPicture())
                this.cancel()
            }
            findViewById<RelativeLayout>(R.id.layout_cancel)!!.setOnClickListener {
                this.cancel()
            }
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as writable, so read-only or missing storage returns false.
     */
    private fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state
    }

    /**
     * Opens the scanner with selectContent 4. Its result comes back under TAKE_PICTRUE_REQ_CODE.
     */
    private fun takePicture() {
        val intent = Intent(activity, ScanActivity::class.java)
        if (intent.putExtra("selectContent", 4) != null)
            startActivityForResult(intent, TAKE_PICTRUE_REQ_CODE)
    }


    /**
     * Picks one image from the gallery without a camera option. The result returns with
     * SELECT_PICTURE_REQ_CODE.
     */
    private fun getPicture() {
        ImagePicker.create(activity)
            .single()
            // show camera or not
            .showCamera(false)
            // set theme
            .theme(R.style.ef_BaseThemeCustom)
            // enable log
            .enableLog(true)
            // start image picker activity with request code
            .start(SELECT_PICTURE_REQ_CODE)
    }


    /*
       *   Hands the picked image over to the scanner screen,
       *   whose result comes back with TAKE_PICTRUE_REQ_CODE
       * */
    private fun resizePicture(uriBitmap: String?) {
        val intent = Intent(activity, ScanActivity::class.java)
        if (intent.putExtra("selectedBitmap", uriBitmap) != null) {
            startActivityForResult(intent, TAKE_PICTRUE_REQ_CODE)

        }

    }

    /**
     * A scanner result adds its scannedResult Uri as a page. A picker result sends the first image
     * path on to the scanner, so picked images also come back here as scanner results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TAKE_PICTRUE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            val extras = data?.extras
            var bitmap: Uri? = null
            if (extras != null) {
                bitmap = extras.getParcelable("scannedResult")
            }
            try {
                val adapter = view!!.findViewById<RecyclerView>(R.id.rv_pages).adapter

                if (adapter is RecyclerPagesAdapter) {
                    // The adapter receives the Uri even when it is null, while the shared list
                    // keeps only non-null ones.
                    adapter.add(bitmap)
                    bitmap?.let { mListBitmap?.add(it) }
                }

                val size = view!!.findViewById<RecyclerView>(R.id.rv_pages).adapter!!.itemCount
                // Once at least one page exists, the placeholder is hidden and the generate button
                // is shown.
                if (size > 0) {
                    view!!.findViewById<RelativeLayout>(R.id.layout_add_document).gone()
                    view!!.findViewById<Button>(R.id.btnAddAttachments).visible()
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

        } else if (requestCode == SELECT_PICTURE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            val images = ImagePicker.getImages(data)

            if (images.size > 0)
                try {
                    resizePicture(images[0].path)

                } catch (e: IOException) {
                    e.printStackTrace()
                }

        }
    }

    /**
     * Shrinks by the larger of the height and width ratios, so both sides fit within the page
     * bounds and the aspect ratio holds. Bitmaps already within bounds come back unchanged and are
     * never enlarged. Example: the bounds are 1714 by 1200. A bitmap 3000 high and 2400 wide gives
     * r1 of about 1.75 and r2 of 2.0, so r is 2.0 and the result is 1500 high by 1200 wide.
     */
    fun scaleBitmapIfNeeded(bitmap: Bitmap): Bitmap {

        val maxHeight = HEIGHT - MARGIN * 2
        val maxWidth = WIDTH - MARGIN * 2
        if (bitmap.height <= maxHeight && bitmap.width <= maxWidth)
            return bitmap

        val r1 = (bitmap.height / maxHeight.toFloat())
        val r2 = (bitmap.width / maxWidth.toFloat())
        var r: Float = r1
        if (r1 < r2)
            r = r2
        val desiredHeight = Math.floor((bitmap.height / r).toDouble()).toFloat()
        val desiredWidth = Math.floor((bitmap.width / r).toDouble()).toFloat()
        return Bitmap.createScaledBitmap(bitmap, desiredWidth.toInt(), desiredHeight.toInt(), false)

    }

    private fun getLayoutId(): Int {
        return R.layout.fragment_pdf_pages
    }


    /**
     * The two request codes tell onActivityResult whether a result came from the scanner or from
     * the picker.
     */
    companion object {
        const val DOCUMENT = "document"

        const val TAG = "PdfDocumentFragment"
        const val TAKE_PICTRUE_REQ_CODE = 99
        const val SELECT_PICTURE_REQ_CODE = 88

        var mListBitmap: LinkedList<Uri>? = LinkedList()


        /**
         * Stores the document under DOCUMENT, which onViewCreated needs before it builds the page
         * list.
         */
        fun newInstance(document: UserDocument): PdfDocumentFragment {
            val pdfDocumentFragment = PdfDocumentFragment()
            val argument = Bundle()
            argument.putParcelable(DOCUMENT, document)
            pdfDocumentFragment.setArguments(argument)
            return pdfDocumentFragment
        }
    }


    /**
     * Needs the fragment's view to exist, since the !! throws once the view is gone.
     * dimissProgress has the same requirement.
     */
    fun showProgress() {
        val progress = view!!.findViewById<FrameLayout>(R.id.progressBar)
        progress.visibleOrGone(true)

    }

    fun dimissProgress() {
        val progress = view!!.findViewById<FrameLayout>(R.id.progressBar)
        progress.visibleOrGone(false)

    }

}
