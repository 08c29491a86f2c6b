/*
 * Helpers that add a Disposable to a CompositeDisposable, run an action only after a successful
 * cast, and turn a null list into an empty one.
 */
package com.prilara.github.kotlinutils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

private inline fun <reified T> Any.safeCast(action: (T) -> Unit) {
    (this as? T)?.also(action)
}

private fun <T> List<T>?.toNonNullList(): List<T> {
    return this ?: emptyList()
}

fun Disposable.addTo(disposable: CompositeDisposable){
    disposable.add(this)
}
