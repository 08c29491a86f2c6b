package fr.torrolix.grandlac.mvp.voucher.mvvm

import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The call is enqueued at once, not on subscribe. AsyncSubject passes the single result or error
 * on to any subscriber, even one that subscribes later.
 */
private inline fun <reified T> Call<T>.getObservable(): Observable<T> {
    val subject = AsyncSubject.create<T>()

    this.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            subject.onError(t)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            val obj : T? = response.body()
            if (obj != null) {
                subject.onNext(obj)
                subject.onComplete()
            } else {
                Timber.e(response.message())
                subject.onError(Throwable(response.message()))
            }
        }
    })
    return subject
}
