/*
 * Single-layout RecyclerView adapter where every row inflates the same layout. The caller's bind
 * lambda, run with the InnerHolder as receiver, fills each row from the item at that position, and
 * update can swap the list later.
 */
package com.prilara.github.kotlinutilsrecyclerview

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

class GenericAdapter<T>(
    @LayoutRes private val layoutId: Int,
    private var list: List<T>,
    private val bind: InnerHolder.(item: T, adapterPosition: Int) -> Unit
) :
    RecyclerView.Adapter<InnerHolder>() {
    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        if (holder != null)
            bind(holder, list[position], position)
    }

    /**
     * Inflates with attachToRoot false, so RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder =
        LayoutInflater.from(parent.context).inflate(
            layoutId, parent, false
        ).let(::InnerHolder)

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * With notify false, the caller must signal the change before RecyclerView reads the new list.
     */
    fun update(list: List<T>, notify: Boolean = true) {
        this.list = list

        if (notify)
            notifyDataSetChanged()
    }
}
