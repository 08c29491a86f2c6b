/*
 * Adapter that inflates one layout for each row, calls bind once each time a row is bound, then
 * calls timerJob on that row every second on the main thread. Each Holder owns one interval
 * subscription. That subscription is also kept in disposables, so disposing that set stops all
 * timers.
 */
package fr.torrolix.grandlac.utils

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.prilara.github.kotlinutils.addTo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.extensions.LayoutContainer

class GenericTimerAdapter<T>(@LayoutRes private val layoutId: Int,
                             private var list: List<T>,
                             private val timerJob: (Holder, T) -> Unit,
                             private val bind: (Holder, T, Int) -> Unit): RecyclerView.Adapter<GenericTimerAdapter.Holder>() {
    val disposables = CompositeDisposable()

    override fun onBindViewHolder(holder: Holder, position: Int) {
        bind(holder, list[position], position)

        // A holder that is bound again without being recycled still has its old timer. It is
        // dropped here so its ticks never run twice.
        holder?.disposable?.let {
            disposables.remove(it)
            it.dispose()
        }
        // The first tick comes one second after bind. Ticks are moved to the main thread so
        // timerJob can touch views.
        holder.disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Reads the list as it is at each tick, at the holder's current position.
                    val current = holder.adapterPosition
                    // Skips a holder that is no longer in the adapter, or a position past a
                    // shorter list set by update without notify. For example, position 4 is
                    // skipped after the list drops to 3 items.
                    if (current != RecyclerView.NO_POSITION && current < list.size)
                        timerJob(holder, list[current])
                }, {
                    it.printStackTrace()
                }, {})
        holder.disposable?.addTo(disposables)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
    }

    override fun onViewRecycled(holder: Holder) {
        super.onViewRecycled(holder)
        holder.disposable?.let {
            disposables.remove(it)
            it.dispose()
        }
        holder.disposable = null
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun update(list: List<T>, notify: Boolean = true) {
        // Without notify, rows already on screen keep their old content until they are bound
        // again, but timer ticks already read the new list.
        this.list = list
        if (notify)
            notifyDataSetChanged()
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        var disposable: Disposable? = null
    }
}
