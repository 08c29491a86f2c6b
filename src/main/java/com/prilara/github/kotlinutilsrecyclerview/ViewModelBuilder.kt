/*
 * Mutable builder behind the viewModel DSL, with defaults of type -1, resId 0 and a bind that does
 * nothing.
 */
package com.prilara.github.kotlinutilsrecyclerview

import android.support.annotation.LayoutRes

@ViewModelDsl
class ViewModelBuilder<T> {
    var data: T? = null
    @LayoutRes
    var resId = 0
    var type: Int = -1
    var bind: (holder: InnerHolder, adapterPosition: Int, data: T) -> Unit = { _,_,_ ->}

    /**
     * Returns null when data is unset, so no row is made.
     */
    fun build(): ViewModel<T>? {
        val temp = data ?: return null
        return ViewModel(type, resId, temp, bind)
    }
}
