package fr.torrolix.grandlac.mvp.document.mvvm

import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

private inline fun <reified T> Call<T>.getObservable() : Observable<T>{
    // AsyncSubject emits only after onComplete and replays that single body to late subscribers.
    // The call starts here, not on subscribe.
    val subject = AsyncSubject.create<T>()

    enqueue(object : Callback<T?> {

        override fun onFailure(call: Call<T?>, t: Throwable) {
            subject.onError(t)
        }

        override fun onResponse(call: Call<T?>, response: Response<T?>) {
            val body = response.body()
            // Retrofit leaves the body null on non-2xx responses, so these become errors carrying
            // the HTTP message.
            if(body != null) {
                subject.onNext(body)
                subject.onComplete()
            }else {
                Timber.e(response.message())
                subject.onError(Throwable(response.message()))
            }
        }
    })
    return subject
}
