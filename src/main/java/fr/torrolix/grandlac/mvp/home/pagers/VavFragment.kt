/*
 * Shows the user's non-expired tickets in two lists: tickets currently in validation in
 * rv_ticket_valid and the remaining ones in rv_ticket_to_valid. A HomeUiModel.InUseResult reaching
 * render is split by bindTicket, each half gets its own adapter, and one-shot timers are scheduled
 * at each ticket's end date to rebind the same result. Timers live in timeDisposable, which is
 * cleared before rescheduling and when the view is destroyed. User taps are pushed as Action
 * values onto actions. render touches synthetic views, so it must run after onCreateView.
 */
package fr.torrolix.grandlac.mvp.home.pagers

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import com.prilara.github.kotlinutilsrecyclerview.GenericAdapter
import com.prilara.github.kotlinutilsrecyclerview.InnerHolder

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.callback.ActivateTicketEvent
import fr.torrolix.grandlac.callback.OpenNewValidTicketDetails
import fr.torrolix.grandlac.helper.ConfigurationHelper
import fr.torrolix.grandlac.mvp.home.mvvm.Action
import fr.torrolix.grandlac.mvp.home.mvvm.HomeTranslator
import fr.torrolix.grandlac.mvp.home.mvvm.HomeUiModel
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.grandlac.utils.getDate
import fr.torrolix.grandlac.utils.getDateText
import fr.torrolix.grandlac.utils.getTimeText
import fr.torrolix.grandlac.utils.getValidationText
import fr.torrolix.grandlac.utils.getZone
import fr.torrolix.grandlac.utils.isExpire
import fr.torrolix.grandlac.utils.isInValidation
import fr.torrolix.grandlac.utils.isValidationExpire
import fr.torrolix.grandlac.utils.log
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_vav.*
import kotlinx.android.synthetic.main.layout_ticket_in_valid.*

class VavFragment : BaseUiFragment<Action, HomeUiModel, HomeTranslator>() {

    private val timeDisposable = CompositeDisposable()
    private val validDisposable = CompositeDisposable()

    // Only InUseResult is handled; any other model leaves the lists untouched. Passing true
    // schedules the expiry timers.
    override fun render(ui: HomeUiModel) {
        when {
            ui is HomeUiModel.InUseResult -> bindTicket(ui, true)
        }
    }

    // Placeholder for the in-validation list: the single empty TorrolixTicket makes the "no
    // ticket" layout show exactly one row. It is lazy, so one instance is reused across every
    // rebind.
    private val validNonAdapter: GenericAdapter<TorrolixTicket> by lazy {
        GenericAdapter<TorrolixTicket>(
            R.layout.layout_ticket_none,
            listOf(TorrolixTicket())
        ) { item, position -> val holder = this

        }
    }

    // Placeholder for the to-validate list; its list is empty, so the layout is never inflated and
    // the list just shows nothing.
    private val toValidNonAdapter: GenericAdapter<TorrolixTicket> by lazy {
        GenericAdapter<TorrolixTicket>(
            R.layout.layout_ticket_none_to_valid,
            listOf()
        ) { item, position -> val holder = this

        }
    }

    // Expired tickets are dropped first. The remaining tickets are then partitioned by
    // isInValidation, so each ticket lands in exactly one of the two lists.
    private fun bindTicket(ui: HomeUiModel.InUseResult, timer: Boolean = false) {
        val activeTickets = ui.ticket.filter {
            !it.isExpire()
        }

        val inProgressTickets = activeTickets.filter {
            it.isInValidation()
        }

        bindInProgressTickets(inProgressTickets)

        val inactiveTickets = activeTickets.filter {
            !it.isInValidation()
        }
        bindInactiveTickets(inactiveTickets)

        // Timer-triggered rebinds pass timer=false, so a timer firing never schedules new timers;
        // only a fresh render does.
        if (timer) {
            // Drops timers from the previous result so stale tickets cannot trigger a rebind with
            // an older snapshot.
            timeDisposable.clear()

            startTimer(inProgressTickets, ui)
            startTimer(inactiveTickets, ui)
        }

        // On titre
        applyTitle(inProgressTickets.size + inactiveTickets.size)
    }

    // Chooses between plural and singular titles: for example 2 in progress plus 1 inactive gives
    // 3, which picks the _2 string, while 0 or 1 picks the singular one.
    private fun applyTitle(size: Int) {
        label_ticket_valid.setText(
            if (size > 1) R.string.home_validate_tickets_title_validated_2 else R.string.home_validate_tickets_title_validated
        )
    }

    // Both lists go through this method, despite the parameter name. Tickets without ticketInfo or
    // endDate are skipped by mapNotNull.
    private fun startTimer(
        inProgressTickets: List<TorrolixTicket>,
        ui: HomeUiModel.InUseResult
    ) {
        // Captured once, so every delay is measured from the same instant.
        val today = Date().time
        inProgressTickets.mapNotNull {
            it.ticketInfo?.endDate?.getDate(it.getZone())?.time
        }
            .let {
                // Each end date becomes a one-shot timer. For an end date 90 s away the delay is
                // 90000 ms; a date already past gives a negative delay, which RxJava treats as
                // zero, so it fires at once.
                Observable.fromIterable(it)
                    .flatMap { Observable.timer(it - today, TimeUnit.MILLISECONDS) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        it.log()
                    }, onNext = {

                        bindTicket(ui)
                    }).addTo(timeDisposable)
            }
    }

    // Scoped to the activity, so this fragment shares one HomeTranslator instance with any other
    // fragment of the same activity that asks for it.
    override fun translator(): HomeTranslator {
        return ViewModelProviders.of(requireActivity(), BaseTranslator.Factory)[HomeTranslator::class.java]
    }

    companion object {
        const val TAG = "VavFragment"
        /**
         * A null bundle leaves the fragment without arguments.
         */
        fun newInstance(bundle: Bundle? = null): VavFragment {
            return VavFragment().apply {
                arguments = bundle
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vav, container, false)
    }

    // Clearing here stops pending timers from calling bindTicket after the synthetic views are
    // gone.
    override fun onDestroyView() {
        super.onDestroyView()
        validDisposable.clear()
        timeDisposable.clear()
    }

    // Rows show ticketEndDate with inverse=true, so the time goes into tv_date and the date into
    // tv_time.
    private fun bindInactiveTickets(inactiveTickets: List<TorrolixTicket>) {
        val ticketsAdapter =
            if (inactiveTickets.isEmpty()) toValidNonAdapter else GenericAdapter(
                R.layout.layout_ticket_valid, inactiveTickets
            ) { item, position -> val holder = this
                val date = item.getZone().let { zone ->
                    item.ticketInfo?.ticketEndDate?.getDate(zone).apply {
                        holder.bind(item, this, true)
                    }
                }

                // In event mode the whole row activates the ticket; otherwise only the validate
                // button does.
                if (ConfigurationHelper.isAppEvent()) {
                    holder.itemView.setOnClickListener {
                        actions.onNext(Action.ValidTicketAction(ActivateTicketEvent(item)))
                    }
                } else {
                    holder.btn_valid_ticket.setOnClickListener {
                        actions.onNext(Action.ValidTicketAction(ActivateTicketEvent(item)))
                    }
                }
            }
        rv_ticket_to_valid.adapter = ticketsAdapter
    }

    // Pulses the view around its centre between 100% and 120% size. REVERSE makes each 500 ms
    // half-cycle alternate between growing and shrinking.
    private fun applyScaleAnimation(view: View) {
        ScaleAnimation(
            1f, 1.2f,
            1f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
            .apply {
                duration = 500 // duration - half a second
                repeatCount = Animation.INFINITE // repeat animation indefinitely
                repeatMode = Animation.REVERSE // animation will start from end point once ended.
                interpolator = FastOutSlowInInterpolator()
            }.let {
                view.startAnimation(it)
            }
    }

    // Rows show startDate in the normal date/time order and run four looping background
    // animations, the bus one in the opposite direction.
    private fun bindInProgressTickets(inProgressTickets: List<TorrolixTicket>) {
        // Si on a pas de tickets
        val ticketsAdapter =
            if (inProgressTickets.isEmpty()) validNonAdapter else GenericAdapter(
                R.layout.layout_ticket_in_valid,
                inProgressTickets
            ) { item, position -> val holder = this
                val date = item.getZone().let { zone ->
                    item.ticketInfo?.startDate?.getDate(zone).apply {
                        holder.bind(item, this)
                    }
                }

                applyAnimation(holder.animation_group_cloud)

                applyAnimation(holder.animation_group_city)

                applyAnimation(holder.animation_group_bird)

                applyAnimation(holder.animation_group_bus, true)

                // A tap on the row opens the ticket details, while the button sends a validation
                // action, so the two gestures lead to different actions.
                holder.itemView.setOnClickListener {
                    actions.onNext(Action.FullTicketAction(OpenNewValidTicketDetails(item)))
                }

                holder.btn_valid_ticket.setOnClickListener {
                    actions.onNext(Action.ValidTicketAction(ActivateTicketEvent(item)))
                }

                // Checked each time a row is bound, so recycling or rebinding a row can emit
                // RefreshTicket more than once.
                if (item.isValidationExpire()) {
                    actions.onNext(Action.RefreshTicket())
                }
            }

        rv_ticket_valid.adapter = ticketsAdapter
    }

    // Expects the group to hold at least two children, which are animated as two copies of the
    // same strip.
    internal fun applyAnimation(animation_group: ViewGroup, reverse: Boolean = false) {
        animation_group.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // Width is only known after layout, so the animations are built here rather than
                // in the caller.
                override fun onGlobalLayout() {

                    // called once layout is done, so the width of the group is known

                    val sizeFirst = animation_group.width

                    // Example with width 300: child 0 slides 0 to -300 while child 1 slides 300 to
                    // 0, so the second copy fills the space the first leaves. Both loop every 20 s
                    // to scroll without a gap. With reverse, child 0 comes in from -300 and child
                    // 1 goes out to 300.
                    val firstAnim =
                        if (reverse) TranslateAnimation(-sizeFirst.toFloat(), 0f, 0f, 0f) else TranslateAnimation(
                            0f,
                            -sizeFirst.toFloat(),
                            0f,
                            0f
                        )
                    firstAnim.interpolator = LinearInterpolator()
                    firstAnim.duration = 20000
                    firstAnim.repeatMode = Animation.RESTART
                    firstAnim.repeatCount = Animation.INFINITE

                    val secondAnim =
                        if (reverse) TranslateAnimation(
                            0f,
                            sizeFirst.toFloat(),
                            0f,
                            0f
                        ) else TranslateAnimation(
                            sizeFirst.toFloat(),
                            0f,
                            0f,
                            0f
                        )
                    secondAnim.interpolator = LinearInterpolator()
                    secondAnim.duration = 20000
                    secondAnim.repeatMode = Animation.RESTART
                    secondAnim.repeatCount = Animation.INFINITE

                    animation_group.getChildAt(0).startAnimation(firstAnim)
                    animation_group.getChildAt(1).startAnimation(secondAnim)

                    // Removed after the first call so later layout passes do not restart the
                    // animations.
                    animation_group.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
    }

    // Shared row binding for both lists. It fills the title and date texts in the chosen order,
    // sets the long-press dialog and configures the remaining-validation widgets.
    private fun InnerHolder.bind(
        ticket: TorrolixTicket,
        date: Date?,
        inverse: Boolean = false
    ) {
        tv_ticket_name.text = ticket.getmTitleOfTicket()
        val zone = ticket.getZone()

        if (inverse) {
            tv_date.text = date?.getTimeText(zone)
            tv_time.text = date?.getDateText(zone)
        } else {
            tv_date.text = date?.getDateText(zone)
            tv_time.text = date?.getTimeText(zone)
        }

        // Returning true consumes the long press so it does not also count as a click.
        itemView.setOnLongClickListener {
            AlertDialog.Builder(requireContext())
                .setTitle(ticket.getmTitleOfTicket())
                .setMessage(ticket.getValidationText())
                .setPositiveButton(R.string.common_button_ok) { d, a -> }
                .show()
            true
        }

        // remainingPunches of null means unlimited: the label is shown and the count is blank. 0
        // hides both the label and the validate button. 1 and anything higher pick singular or
        // plural label strings next to the number.
        val remain = ticket.remainingPunches?.toInt()

        tv_remain_validation.text = remain?.toString()
        if (remain == null) {
            tv_remain_validation.text = ""
            label_remain_validation.setText(R.string.home_validate_tickets_label_unlimited)
            label_remain_validation.visibility = View.VISIBLE
            btn_valid_ticket.visibility = View.VISIBLE
        } else if (remain == 0) {
            tv_remain_validation.text = ""
            btn_valid_ticket.visibility = View.GONE
            label_remain_validation.visibility = View.GONE
        } else if (remain == 1) {
            label_remain_validation.visibility = View.VISIBLE
            tv_remain_validation.text = remain.toString()
            label_remain_validation.setText(R.string.home_validate_tickets_label_validationnb1)
            btn_valid_ticket.visibility = View.VISIBLE
        } else {
            label_remain_validation.visibility = View.VISIBLE
            tv_remain_validation.text = remain.toString()
            label_remain_validation.setText(R.string.home_validate_tickets_label_validationnb2)
            btn_valid_ticket.visibility = View.VISIBLE
        }

        // Only a visible button pulses, so tickets with no validations left get no animation.
        if (btn_valid_ticket.visibility == View.VISIBLE) {
            applyScaleAnimation(btn_valid_ticket)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Nested scrolling is turned off on both lists so they scroll with their parent container
        // instead of on their own.
        rv_ticket_to_valid.apply {
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
        rv_ticket_valid.apply {
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
        // Layout managers are set here, before any adapter is assigned in bindTicket.
        rv_ticket_valid.layoutManager = LinearLayoutManager(requireContext())
        rv_ticket_to_valid.layoutManager = LinearLayoutManager(requireContext())
    }
}
