/*
 * A DslMarker that stops nested DSL blocks from implicitly calling an outer receiver.
 */
package com.prilara.github.kotlinutilsrecyclerview

@DslMarker
@Retention(AnnotationRetention.RUNTIME)
annotation class ViewModelDsl
