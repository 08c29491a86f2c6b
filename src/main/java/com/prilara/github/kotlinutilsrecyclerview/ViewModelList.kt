/*
 * Mutable list of ViewModels of any data type, used as the receiver of viewModelList blocks.
 */
package com.prilara.github.kotlinutilsrecyclerview

@ViewModelDsl
class ViewModelList : ArrayList<ViewModel<*>>() {
    override fun removeAt(index: Int): ViewModel<*> {
        return super.removeAt(index)
    }
}
