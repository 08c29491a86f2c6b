/*
 * Binds an activity to its translator for the activity's whole life: onCreate renders every UI
 * model the translator emits and feeds the activity's actions subject into it, and onDestroy cuts
 * both links. Actions pushed into the subject before onCreate are dropped, since a PublishSubject
 * keeps nothing for later subscribers.
 */
package fr.torrolix.grandlac.ui.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * The BaseUiFragment contract on an activity: bound to its translator from onCreate to onDestroy.
 */
abstract class BaseUiActivity<A : Any, U : Any, T : BaseTranslator<A, U>> : AppCompatActivity() {

    protected val actions: Subject<A> = PublishSubject.create()

    private val uiDisposables = CompositeDisposable()

    abstract fun translator(): T

    abstract fun render(ui: U)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val translator = translator()
        translator.getUiModel()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { render(it) }
                .addTo(uiDisposables)
        translator.sendAction(actions).addTo(uiDisposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes both links but leaves the composite usable, so models stop being
        // rendered and actions stop reaching the translator.
        uiDisposables.clear()
    }
}
