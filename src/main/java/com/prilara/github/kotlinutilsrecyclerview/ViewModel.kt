/*
 * Describes one row as a view type, a layout resource, its data and the lambda that binds them.
 */
package com.prilara.github.kotlinutilsrecyclerview

import android.support.annotation.LayoutRes

data class ViewModel<T>(
    val type: Int,
    @LayoutRes val resId: Int,
    val data: T,
    val bind: (holder: InnerHolder, adapterPosition: Int, data: T) -> Unit
)
