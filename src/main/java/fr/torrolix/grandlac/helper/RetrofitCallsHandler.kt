/*
 * Collects Retrofit calls so they can be cancelled together. addCall and addCalls append input
 * only when it is non-null. Either dispose overload walks the list and cancels each call not
 * already cancelled, logging any exception instead of throwing it. The list is never cleared, so a
 * later dispose checks the same calls again.
 */
package fr.torrolix.grandlac.helper

import retrofit2.Call

class RetrofitCallsHandler {
    companion object {
        val TAG = "RetrofitCallsH"
    }

    internal val retrofitCalls = mutableListOf<Call<*>>()

    fun addCall(call: Call<*>?) {
        call?.let {
            retrofitCalls.add(it)
        }
    }

    fun addCalls(calls: List<Call<*>>?) {
        calls?.let {
            retrofitCalls.addAll(it)
        }
    }

    /**
     * Behaves like dispose() but logs failures under the caller's tag instead of the class TAG.
     */
    fun dispose(TAG: String) {
        for (call in retrofitCalls) {
            if(call != null && !call.isCanceled) {
                try {
                    call.cancel()
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                }
            }
        }
    }

    fun dispose() {
        for (call in retrofitCalls) {
            if(call != null && !call.isCanceled) {
                try {
                    call.cancel()
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                }
            }
        }
    }
}
