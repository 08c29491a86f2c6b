/*
 * Hosts one PdfFragment that shows the PDF file whose path arrives in the intent's URI_KEY extra,
 * and uses the TYPE_KEY extra as the toolbar title. onCreate sets up the toolbar with an up arrow
 * and swaps the fragment into the container. The up arrow finishes the activity. The translator
 * comes from this activity's ViewModel store, and the fragment asks the same store, so both get
 * the same instance.
 */
package fr.torrolix.grandlac.mvp.pdf

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiActivity

class PdfActivity : BaseUiActivity<PdfAction, PdfUiModel, PdfTranslator>() {
    override fun translator(): PdfTranslator =
        ViewModelProviders.of(this, BaseTranslator.Factory).get(PdfTranslator::class.java)

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {

    }

    override fun onBackPressed() {


    }

    companion object {
         /**
          * Intent extra read as the toolbar title.
          */
         const val TYPE_KEY="type_Key"
         /**
          * Intent extra holding the file path handed to the fragment.
          */
         const val URI_KEY="uri_Key"

    }
    /**
     * Ignores every model, so nothing on screen depends on the translator.
     */
    override fun render(ui: PdfUiModel) {


    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab!!.setDisplayHomeAsUpEnabled(true)
            ab!!.setDisplayShowHomeEnabled(true)
            ab!!.setDisplayShowTitleEnabled(false)
        }
        toolbar.setTitle(intent.getStringExtra(TYPE_KEY))
        // The URI_KEY extra must be present: newInstance takes a non-null String, so a missing
        // extra fails here.
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            PdfFragment.newInstance(intent.getStringExtra(URI_KEY)),
            PdfFragment.TAG
        ).commit()
    }
    /**
     * The up arrow closes the screen. onBackPressed is empty and never calls super, so the back
     * key does nothing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
