/*
 * Adapter for rows with mixed layouts, where each ViewModel carries its own view type, layout id,
 * data and bind lambda. getItemViewType records a layout per type, and onCreateViewHolder then
 * inflates that layout, so creating a holder relies on getItemViewType having run first for that
 * type.
 */
package com.prilara.github.kotlinutilsrecyclerview

import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup

class GenericMultiItemAdapter<T> (private var list: List<ViewModel<T>>) : RecyclerView.Adapter<InnerHolder>() {
    /**
     * Maps each view type to a layout id, and a missing key reads as 0.
     */
    private val typeHolder = SparseIntArray()
    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerHolder =
        InnerHolder(
            LayoutInflater.from(parent.context)
                .inflate(typeHolder[viewType], parent, false)
        )

    override fun onBindViewHolder(holder: InnerHolder, position: Int) {
        with(list[position]) {
            if (holder != null)
                bind(holder, position, data)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        val targetViewType = list[position].type
        // Only the first resId seen for a type is kept, so later items of that type with a
        // different layout still get the first one.
        if (typeHolder[targetViewType] == 0)
            typeHolder.put(targetViewType, list[position].resId)

        return targetViewType
    }

    fun update(list: List<ViewModel<T>>, notify: Boolean = true){
        this.list = list
        if (notify)
            notifyDataSetChanged()
    }
}
