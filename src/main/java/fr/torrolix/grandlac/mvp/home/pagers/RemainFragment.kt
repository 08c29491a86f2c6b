/*
 * Shows the user's unpunched tickets as a list, fed by the activity-scoped home translator. render
 * reacts only to ToUseResult states. Each such state rebuilds the list adapter through bindRemain.
 * Tapping a ticket pushes a ValidTicketAction into the actions stream. The list's layout manager
 * and decoration are set once in onViewCreated, while its adapter is replaced on every result.
 */
package fr.torrolix.grandlac.mvp.home.pagers

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.prilara.github.kotlinutilsrecyclerview.GenericAdapter
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.callback.ActivateTicketEvent
import fr.torrolix.grandlac.helper.ConfigurationHelper
import fr.torrolix.grandlac.mvp.home.mvvm.Action
import fr.torrolix.grandlac.mvp.home.mvvm.HomeTranslator
import fr.torrolix.grandlac.mvp.home.mvvm.HomeUiModel
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.grandlac.views.LastSpaceDecoration
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket
import kotlinx.android.synthetic.main.fragment_remain.*
import kotlinx.android.synthetic.main.layout_ticket_rest.*

class RemainFragment : BaseUiFragment<Action, HomeUiModel, HomeTranslator>() {

    companion object {
        const val TAG = "RemainFragment"
        /**
         * The optional bundle becomes the fragment's arguments, and may be null.
         */
        fun newInstance(bundle: Bundle? = null) = RemainFragment().also {
            it.arguments = bundle
        }
    }

    override fun render(ui: HomeUiModel) {
        when (ui) {
            // Only tickets that have not been punched yet are shown as remaining
            is HomeUiModel.ToUseResult -> bindRemain(ui.ticket.filter { it.myTickets.punched == 0 })
            else -> {}
        }
    }

    // The instance is scoped to the activity, so it outlives this fragment and is the same object
    // for any other caller using this activity.
    override fun translator(): HomeTranslator = ViewModelProviders.of(
        requireActivity(),
        BaseTranslator.Factory
    )[HomeTranslator::class.java]

    private fun bindRemain(tickets: List<ProductMyTickets>) {
        // Sizes 0 and 1 take the singular title; for example, 3 tickets take the remaining_2
        // string.
        label_ticket_remain.setText(if (tickets.size <= 1) R.string.all_tickets_title_remaining_1 else R.string.all_tickets_title_remaining_2)
        // With no tickets, a single blank TorrolixTicket feeds the "none" layout so exactly one
        // placeholder row is drawn; its binder sets nothing.
        val adapter = if (tickets.isEmpty()) GenericAdapter(
            R.layout.layout_ticket_none_rest, listOf(TorrolixTicket())
        ) { _, _ -> }
        else GenericAdapter(R.layout.layout_ticket_rest, tickets) { ticket, _ ->
            tv_ticket_name.text = ticket.productName
            // The quantity is shown as given. Both 0 and 1 take the singular travels label, as do
            // negatives.
            val userQuantity = ticket.myTickets.userQuantity
            tv_ticket_quantity.text = userQuantity.toString()
            if (userQuantity <= 1) {
                label_quantity_ticket.setText(R.string.all_tickets_label_travels_base)
            } else {
                label_quantity_ticket.setText(R.string.all_tickets_label_travels_many_base)
            }
            Glide.with(this@RemainFragment)
                .load(ticket.productImageURL)
                .fitCenter()
                .into(im_ticket_logo)

            // Only one click target is wired per row: the whole row when isAppEvent is true,
            // otherwise the validate button. Both send the same action for this row's ticket.
            if (ConfigurationHelper.isAppEvent()) {
                itemView.setOnClickListener {
                    actions.onNext(Action.ValidTicketAction(ActivateTicketEvent(ticket)))
                }
            } else {
                btn_valid_ticket.setOnClickListener {
                    actions.onNext(Action.ValidTicketAction(ActivateTicketEvent(ticket)))
                }
            }
        }
        // A fresh adapter is assigned on each result instead of updating the old one.
        rv_ticket_remain.adapter = adapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_remain, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nested scrolling is turned off for the list, so it does not take part in nested
        // scrolling with any scrolling parent.
        ViewCompat.setNestedScrollingEnabled(rv_ticket_remain, false)
        rv_ticket_remain.layoutManager = LinearLayoutManager(requireContext())
        // The decoration is added once per created view, with the default margin converted to
        // pixels.
        rv_ticket_remain.addItemDecoration(LastSpaceDecoration(resources.getDimensionPixelSize(R.dimen.dim_margin_default)))
    }
}
