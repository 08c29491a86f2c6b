/*
 * Generic ViewHolder that exposes its root view, so synthetic view lookups work through it.
 */
package fr.torrolix.grandlac.views

import android.support.v7.widget.RecyclerView
import android.view.View
import kotlinx.android.extensions.LayoutContainer

class CommonHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
