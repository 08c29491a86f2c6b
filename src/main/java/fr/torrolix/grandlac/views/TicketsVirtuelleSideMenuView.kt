package fr.torrolix.grandlac.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.fragments.NavigationDrawerFragmentKt
import fr.torrolix.grandlac.utils.toogleVisibleGone

/**
 * The drawer's account entry (view_side_menu_account): a header that folds its sub-entries, and
 * the sub-entries profile, documents (with the documents' status) and last purchases, whose ids
 * NavigationDrawerItem resolves by name. Their clicks go to the drawer fragment like the other
 * entries.
 */
class TicketsVirtuelleSideMenuView : LinearLayout {

    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) { init() }

    private fun init() {
        orientation = VERTICAL
        View.inflate(context, R.layout.view_side_menu_account, this)
        findViewById<View>(R.id.navigation_drawer_tickets_account).setOnClickListener {
            findViewById<View>(R.id.side_menu_account_entries).toogleVisibleGone()
        }
    }

    fun setNavigationDrawerFragment(fragment: NavigationDrawerFragmentKt) {
        for (id in intArrayOf(R.id.navigation_drawer_tickets_profil, R.id.navigationDrawerSubItemDocument, R.id.navigation_drawer_tickets_last_purchases)) {
            findViewById<View>(id).setOnClickListener(fragment)
        }
    }

    fun setMyDocumentValid(valid: Boolean) {
        findViewById<ImageView>(R.id.side_menu_document_status).apply {
            setImageResource(if (valid) R.drawable.document_valid else R.drawable.document_invalid)
            visibility = View.VISIBLE
        }
    }

    fun setNoDocument() {
        findViewById<View>(R.id.side_menu_document_status).visibility = View.GONE
    }
}
