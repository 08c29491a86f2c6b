/*
 * Builds a ViewModelList through a DSL, where each viewModel block fills a ViewModelBuilder and
 * appends its result.
 */
package com.prilara.github.kotlinutilsrecyclerview

@ViewModelDsl
fun viewModelList(init: ViewModelList.() -> Unit): ViewModelList {
    val list = ViewModelList()
    list.init()
    return list
}

fun <T> ViewModelList.viewModel(init: ViewModelBuilder<T>.() -> Unit) {
    ViewModelBuilder<T>().run {
        init()
        // If build() returns null because data was never set, the whole viewModel call returns and
        // nothing is added.
        this@viewModel.add(
            this.build() ?: return
        )
    }
}
