/*
 * Scan screen host. It takes a UserDocument from the launching intent's "document" extra and shows
 * it in a PdfDocumentFragment. When the translator emits onJoinDocument, it returns that document
 * to the caller in the same "document" key with RESULT_OK and closes. It forwards activity results
 * that carry data to the fragment in the container. Back and the up arrow both finish the activity
 * straight away.
 */
package fr.torrolix.grandlac.mvp.scan

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiActivity
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument

class PdfDocumentActivity : BaseUiActivity<PdfDocumentAction, PdfDocumentUiModel, PdfDocumentTranslator>() {


    /**
     * onJoinDocument is the only model handled; all others are ignored.
     */
    override fun render(ui: PdfDocumentUiModel) {
        when (ui) {
            is PdfDocumentUiModel.onJoinDocument->{
                val intent2 = Intent()
                val pocketDocumentData = Bundle()
                // Uses the same key that onCreate reads its input from, so the caller reads input
                // and output under one name.
                pocketDocumentData.putParcelable("document", ui.documentFile)
                intent2.putExtras(pocketDocumentData)
                setResult(RESULT_OK, intent2)
                finish()
            }
            else -> {}
        }
    }

    override fun translator(): PdfDocumentTranslator =
        ViewModelProviders.of(this, BaseTranslator.Factory).get(PdfDocumentTranslator::class.java)


    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
            ab.setDisplayShowTitleEnabled(false)
        }

        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                PdfDocumentFragment.newInstance(intent.getParcelableExtra<Parcelable>("document") as UserDocument),
                PdfDocumentFragment.TAG
            )
            .addToBackStack(PdfDocumentFragment.TAG)
            .commit()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        // Results without a data intent, cancelled ones included, are dropped before super or the
        // fragment sees them.
        imageReturnedIntent ?: return
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)

        // The fragment in the container gets the result directly, whichever component started the
        // request.
        val frg = supportFragmentManager.findFragmentById(R.id.container)
        frg?.onActivityResult(requestCode, resultCode, imageReturnedIntent)
    }

    override fun onBackPressed() {
        finish()
    }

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
