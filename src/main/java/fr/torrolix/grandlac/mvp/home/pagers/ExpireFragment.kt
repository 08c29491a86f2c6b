/*
 * Shows the expired tickets from the home screen's UI state as a list. The translator is fetched
 * with the activity as scope, so every caller scoped to that activity gets the same instance. Each
 * InUseResult model passed to render is filtered down to expired tickets, and a fresh adapter is
 * built and swapped into the recycler. Row taps and refresh buttons push actions onto the actions
 * stream rather than navigating directly.
 */
package fr.torrolix.grandlac.mvp.home.pagers

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prilara.github.kotlinutilsrecyclerview.GenericAdapter
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.callback.OpenNewValidTicketDetails
import fr.torrolix.grandlac.mvp.home.mvvm.Action
import fr.torrolix.grandlac.mvp.home.mvvm.HomeTranslator
import fr.torrolix.grandlac.mvp.home.mvvm.HomeUiModel
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.grandlac.utils.getDate
import fr.torrolix.grandlac.utils.getDateText
import fr.torrolix.grandlac.utils.getTimeText
import fr.torrolix.grandlac.utils.getZone
import fr.torrolix.grandlac.utils.isExpire
import fr.torrolix.grandlac.views.LastSpaceDecoration
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

class ExpireFragment : BaseUiFragment<Action, HomeUiModel, HomeTranslator>() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_expire, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With nested scrolling off, the list scrolls with its enclosing scrolling container
        // instead of on its own.
        ViewCompat.setNestedScrollingEnabled(view.findViewById<RecyclerView>(R.id.rv_ticket_expire), false)
        view.findViewById<RecyclerView>(R.id.rv_ticket_expire).layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<RecyclerView>(R.id.rv_ticket_expire).addItemDecoration(LastSpaceDecoration(resources.getDimensionPixelSize(R.dimen.dim_margin_default)))
    }
    override fun translator(): HomeTranslator {
        // Activity scope means the instance survives this fragment being recreated, as long as the
        // activity lives.
        return ViewModelProviders.of(requireActivity(), BaseTranslator.Factory).get(HomeTranslator::class.java)
    }

    override fun render(ui: HomeUiModel) {
        when (ui) {
            is HomeUiModel.InUseResult -> {
                // Other UI models are ignored, so the list keeps whatever it last bound.
                bindExpire(ui.ticket.filter { it.isExpire() })
            }
            else -> {}
        }
    }

    private fun bindExpire(tickets: List<TorrolixTicket>) {

        // With no expired ticket, a single placeholder row is shown
        val adapter = if (tickets.isEmpty())
            // One default ticket gives the adapter exactly one row, and the empty binder leaves
            // that layout as inflated.
            GenericAdapter(R.layout.layout_ticket_none_expire, listOf(TorrolixTicket())) { _, _ ->

            }
        else
            GenericAdapter(R.layout.layout_ticket_expire, tickets) { ticket, _ ->
                containerView.findViewById<TextView>(R.id.tv_ticket_name).text = ticket.getmTitleOfTicket()
                val mZone = ticket.getZone()
                // The ticket end date is preferred over the plain end date. If both are missing,
                // cal is null and both text views are set to null, which clears any old text.
                val cal = ticket.ticketInfo?.ticketEndDate?.getDate(mZone)
                        ?: ticket.ticketInfo?.endDate?.getDate(mZone)
                containerView.findViewById<TextView>(R.id.tv_date).text = cal?.getDateText(mZone)
                containerView.findViewById<TextView>(R.id.tv_time).text = cal?.getTimeText(mZone)
                containerView.findViewById<AppCompatImageButton>(R.id.btn_refresh).setOnClickListener {
                    actions.onNext(Action.GotoShopAction())
                }

                itemView.setOnClickListener {
                    actions.onNext(Action.FullTicketAction(OpenNewValidTicketDetails(ticket)))
                }

            }

        // Needs a live view: calling render before onCreateView or after the view is destroyed
        // throws here.
        view!!.findViewById<RecyclerView>(R.id.rv_ticket_expire)
                .adapter = adapter
    }

    companion object {
        const val TAG = "ExpireFragment"
        /**
         * Any bundle given, including null, becomes the fragment's arguments.
         */
        fun newInstance(bundle: Bundle? = null) = ExpireFragment().also { it.arguments = bundle }
    }
}
