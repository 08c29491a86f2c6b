/*
 * Plain LinearLayout subclass built from a context only; it adds no behaviour.
 */
package fr.torrolix.grandlac.views

import android.content.Context
import android.widget.LinearLayout

class SubMenuView(context: Context) : LinearLayout(context)
