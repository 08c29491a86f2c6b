/*
 * ViewHolder that exposes its row view as containerView for Kotlin Android Extensions view
 * lookups.
 */
package com.prilara.github.kotlinutilsrecyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

import kotlinx.android.extensions.LayoutContainer

class InnerHolder(view: View): RecyclerView.ViewHolder(view), LayoutContainer {
    override val containerView: View = view
}
