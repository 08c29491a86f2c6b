package fr.torrolix.grandlac.ui.base

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.di.RepositoryComponent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import timber.log.Timber

/**
 * ViewModel turning actions into UI models through reduce(). Usually scoped to the activity, so
 * the fragments of one screen send to and listen on the same translator. Actions are reduced on
 * the io scheduler and the models are delivered on the main thread. Models are not replayed: a
 * view subscribing later gets the next ones only (a replayed navigation model would navigate
 * again).
 */
abstract class BaseTranslator<A : Any, U : Any> : ViewModel(), RepositoryComponent.Injectable {

    /**
     * The application context, set by Factory before inject.
     */
    lateinit var application: Context

    private val actions = PublishSubject.create<A>()
    private val uiModel = PublishSubject.create<U>()
    private var reduced: Disposable? = null

    abstract fun Observable<A>.reduce(): Observable<U>

    /**
     * Feeds the given actions in until the returned disposable is disposed. Their completion or
     * error is not passed on, so other senders keep going.
     */
    fun sendAction(actions: Observable<A>): Disposable =
            actions.subscribe({ this.actions.onNext(it) }, { Timber.e(it) })

    fun getUiModel(): Observable<U> = uiModel.hide()

    /**
     * An error ending reduce() is logged, and later actions then give no model.
     */
    private fun start() {
        reduced = actions.observeOn(Schedulers.io())
                .reduce()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ uiModel.onNext(it) }, { Timber.e(it) })
    }

    override fun onCleared() {
        reduced?.dispose()
    }

    companion object Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val translator = modelClass.newInstance()
            (translator as BaseTranslator<*, *>).application = App.getContext()
            translator.inject(App.repositoryComponent)
            translator.start()
            return translator
        }
    }
}
