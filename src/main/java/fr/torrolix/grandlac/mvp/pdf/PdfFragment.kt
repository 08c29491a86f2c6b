/*
 * Shows a local PDF file in a PDFView. The file path is stored in the fragment's arguments by
 * newInstance. It is read back once the view exists, and the viewer is set up with annotations
 * off, a scroll handle and page spacing. The translator is taken from the host activity's store,
 * so it is shared with that activity.
 */
package fr.torrolix.grandlac.mvp.pdf

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment

import java.io.File

class PdfFragment : BaseUiFragment<PdfAction, PdfUiModel, PdfTranslator>() {

    companion object {
         const val TAG="PdfFragment"
         /**
          * Keys only this fragment's arguments; it is a different string from the activity's
          * URI_KEY.
          */
         const val URI_KEY="URI_Key"

        /**
         * Keeps the path in arguments rather than a field, so it is still there when the system
         * recreates the fragment.
         */
        fun newInstance(path: String) : PdfFragment{
            val f = PdfFragment()
            val args =Bundle()
            args.putString(URI_KEY,path)
            f.arguments = args
            return f
        }
    }
    override fun render(ui: PdfUiModel) {



    }

    override fun translator(): PdfTranslator {
        val model: PdfTranslator =
            ViewModelProviders.of(requireActivity(), BaseTranslator.Factory).get(PdfTranslator::class.java)
        return model
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // A missing argument gives null, and File(null) throws NullPointerException.
        showFile(File(arguments?.getString(URI_KEY)))
    }


    @LayoutRes
    private fun getLayoutId(): Int = R.layout.fragment_pdf


    /**
     * view!! requires onCreateView to have returned a view, which holds when this is called from
     * onViewCreated.
     */
    private fun showFile(futureFile: File) {
        // The builder only configures the viewer; load() starts opening and rendering the file.
        view!!.findViewById<PDFView>(R.id.pdfView)
            .fromFile(futureFile)
            .enableAnnotationRendering(false)

            .scrollHandle(DefaultScrollHandle(context))
            .spacing(10)

            .load()

    }

}
