/*
 * Placeholder translator for the PDF screen: it injects nothing and turns any action stream into
 * no models.
 */
package fr.torrolix.grandlac.mvp.pdf

import fr.torrolix.grandlac.di.RepositoryComponent
import fr.torrolix.grandlac.ui.base.BaseTranslator

import io.reactivex.Observable

class PdfTranslator : BaseTranslator<PdfAction, PdfUiModel>() {


    companion object {
        const val TAG = "PdfTranslator"
    }

    /**
     * Returns an empty stream that completes at once, whatever actions arrive, so no model is ever
     * emitted.
     */
    override fun Observable<PdfAction>.reduce(): Observable<PdfUiModel> {
        val observable = Observable.empty<PdfUiModel>()
        return observable

    }

    override fun inject(component: RepositoryComponent) {

    }
}
