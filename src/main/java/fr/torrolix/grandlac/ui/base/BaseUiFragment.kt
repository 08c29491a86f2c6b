package fr.torrolix.grandlac.ui.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * Support fragment bound to a translator while its view exists: actions go to the translator and
 * its UI models are rendered on the main thread. Subclasses call super.onViewCreated.
 */
abstract class BaseUiFragment<A : Any, U : Any, T : BaseTranslator<A, U>> : Fragment() {

    protected val actions: Subject<A> = PublishSubject.create()

    private val viewDisposables = CompositeDisposable()

    abstract fun translator(): T

    abstract fun render(ui: U)

    fun addAction(action: A) = actions.onNext(action)

    /**
     * Cleared when the view is destroyed.
     */
    fun getDisposables(): CompositeDisposable = viewDisposables

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val translator = translator()
        translator.getUiModel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { render(it) }
                .addTo(viewDisposables)
        translator.sendAction(actions).addTo(viewDisposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDisposables.clear()
    }

    /**
     * The view from onCreateView; support-fragment 28 has no requireView.
     */
    fun requireView(): View =
            view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
