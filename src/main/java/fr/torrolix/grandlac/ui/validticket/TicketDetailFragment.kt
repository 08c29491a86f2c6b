/*
 * Shows one validated ticket taken from the fragment's arguments: a background image, its times,
 * the fleet id, a per-second counter and a progress bar of elapsed validity, or an expired panel
 * once the ticket has run out. onViewCreated puts a ValidTicketFragment in the child container and
 * lets the QR button flip to a QrcodeFragment through the child back stack. onStart starts two Rx
 * timers in timerDisposable, and onStop and onDestroyView clear them. Attaching and detaching
 * switch full screen on and off for a host that implements OnFragmentInteractionListener.
 */
package fr.torrolix.grandlac.ui.validticket

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import com.bumptech.glide.Glide

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.config.Config
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment
import fr.torrolix.grandlac.mvp.main.MainActivity
import fr.torrolix.grandlac.mvp.productlist.ProductFragment
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.grandlac.utils.FIVE_MINS_COUNT
import fr.torrolix.grandlac.utils.getDate
import fr.torrolix.grandlac.utils.getDateText
import fr.torrolix.grandlac.utils.getFiveMinTime
import fr.torrolix.grandlac.utils.getTimeText
import fr.torrolix.grandlac.utils.getZone
import fr.torrolix.grandlac.utils.hideSafe
import fr.torrolix.grandlac.utils.isExpire
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_ticket_detail.*

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * render is empty, so nothing comes from the translator's UI model and all content is read from
 * the ticket in the arguments.
 */
class TicketDetailFragment :
    BaseUiFragment<ValidTicketAction, ValidTicketUiModel, ValidTicketTranslator>() {
    /**
     * The same instance is handed to each QrcodeFragment made by switch, and the QR button ignores
     * taps while it reads true.
     */
    private val isAnimating = AtomicBoolean(false)

    companion object {

        // The bundle becomes the arguments and is passed on to both child fragments. Without a
        // ticket under Config.MY_VALID_TICKET, validTicket is null, so no ticket data is bound and
        // no timer starts.
        fun newInstance(bundle: Bundle? = null): TicketDetailFragment {
            val detailTicketFragment = TicketDetailFragment()
            detailTicketFragment.arguments = bundle
            return detailTicketFragment
        }

        const val TAG = "TicketDetailFragment"
    }

    /**
     * Read once, on first access. It is null when there are no arguments or no ticket in them.
     */
    private val validTicket: TorrolixTicket? by lazy {
        arguments?.getParcelable<TorrolixTicket>(Config.MY_VALID_TICKET)
    }

    /**
     * clear disposes both timers but leaves the container usable, so onStart can add new timers
     * after a stop.
     */
    private val timerDisposable = CompositeDisposable()

    /**
     * Scoped to the activity, so every fragment of that activity asking for ValidTicketTranslator
     * through this factory gets the same instance.
     */
    override fun translator() =
        requireActivity().run {
            ViewModelProviders.of(this, BaseTranslator.Factory)
                .get(ValidTicketTranslator::class.java)
        }

    override fun render(ui: ValidTicketUiModel) {
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val activity = requireActivity()
        if (activity is BaseFragment.OnFragmentInteractionListener) {
            activity.setFullScreen()
        }
    }

    /**
     * Undoes the setFullScreen call made in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        val activity = requireActivity()
        if (activity is BaseFragment.OnFragmentInteractionListener) {
            activity.restaureFullScreen()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ticket_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses replace rather than add, so a recreated view does not stack a second ticket
        // fragment in the container.
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_container,
                ValidTicketFragment.newInstance(
                    arguments
                )
            ).commit()

        // Picks the expired or the live layout once, here. A live ticket can still move to the
        // expired layout later from the progress timer.
        validTicket?.let {
            Glide.with(this)
                .load(it.getNetworkBackgroundPictrue())
                .centerCrop()
                .into(view.findViewById<ImageView>(R.id.im_background))

            if (it.isExpire()) {
                expireTicket()
            } else {
                bindTicket()
            }
        }

        view.findViewById<ImageButton>(R.id.btn_back).setOnClickListener { requireActivity().onBackPressed() }

        // If the QR face is on the child back stack, popping it flips back with the two left
        // animators. Otherwise switch pushes the QR face.
        view.findViewById<ImageButton>(R.id.btn_qrcode).setOnClickListener {
            if (!isAnimating.get()) {
                if (childFragmentManager.backStackEntryCount > 0) {
                    childFragmentManager.popBackStack()
                } else {
                    switch()
                }
            }
        }
    }

    /**
     * The ticket fragment is hidden rather than removed, so it keeps its state and shows again
     * when the back stack is popped. The first two animators run on this push and the last two on
     * the pop.
     */
    private fun switch() {
        val qr = QrcodeFragment.newInstance(arguments)
        qr.isAnimating = isAnimating

        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.animator.card_flip_right_in,
                R.animator.card_flip_right_out,
                R.animator.card_flip_left_in,
                R.animator.card_flip_left_out
            )
            .hideSafe(childFragmentManager.findFragmentById(R.id.fragment_container))
            .add(R.id.fragment_container, qr)
            .addToBackStack(null)
            .commit()
    }

    /**
     * The labels named "expired" show the start date, and the "last validation" labels show the
     * end date.
     */
    private fun bindTicket() {
        validTicket?.let { validTicket ->
            val timeZone = validTicket.getZone()
            val startDate = validTicket.ticketInfo?.startDate?.getDate(timeZone)
            val expirationDate = validTicket.ticketInfo?.endDate?.getDate(timeZone)
            val ticketStartDate = validTicket.ticketInfo?.ticketStartDate?.getDate(timeZone)
            val ticketEndDate = validTicket.ticketInfo?.ticketEndDate?.getDate(timeZone)

            text_view_ticket_name.text = validTicket.getmTitleOfTicket()

            text_view_ticket_time_expired.text = startDate?.getTimeText(timeZone)
            text_view_ticket_date_expired.text = startDate?.getDateText(timeZone)

            val fleetId = validTicket.ticketInfo?.fleetId
            // A null or empty fleet id hides both the value and its label.
            if (fleetId.isNullOrEmpty()) {
                text_view_last_validation_bus_name.visibility = View.GONE
                text_view_label_bus_name.visibility = View.GONE
            } else {
                text_view_last_validation_bus_name.text = fleetId
            }

            text_view_last_validation_time.text = expirationDate?.getTimeText(timeZone)
            text_view_last_validation_date.text = expirationDate?.getDateText(timeZone)

            // Sets the counter text now, so it is visible before the first one-second tick of
            // startCounter.
            text_view_last_validation_day_number.text = validTicket.getFiveMinTime()
        }
    }

    /**
     * Timers start here rather than in onViewCreated, so they start again after each onStop has
     * cleared them. The dates are parsed again on every start.
     */
    override fun onStart() {
        super.onStart()
        validTicket?.let { validTicket ->
            val timeZone = validTicket.getZone()
            val startDate = validTicket.ticketInfo?.startDate?.getDate(timeZone)
            val expirationDate = validTicket.ticketInfo?.endDate?.getDate(timeZone)
            val ticketStartDate = validTicket.ticketInfo?.ticketStartDate?.getDate(timeZone)
            val ticketEndDate = validTicket.ticketInfo?.ticketEndDate?.getDate(timeZone)
            startCounter(startDate)
            startProgress(startDate, expirationDate, ticketEndDate)
        }
    }

    /**
     * Fills the bar with elapsed time from startDate to the end date, then rechecks once a minute.
     * A missing date counts as 0 ms. The bar counts in seconds, so any validity fits an Int;
     * a 90-minute ticket gives max 5,400.
     */
    private fun startProgress(startDate: Date?, expirationDate: Date?, ticketEndDate: Date?) {
        val now = Date()
        val cal = Calendar.getInstance()
        cal.time = now

        // At 10:15:42 the first tick comes 18 s later. At second 0 it comes a full 60 s later, not
        // at once.
        val secondsUntilNextMinute = (60 - cal.get(Calendar.SECOND)).toLong()

        val start = startDate?.time ?: 0L
        val end = expirationDate?.time ?: 0L
        progressBar.max = ((end - start) / 1000).toInt()
        // For a 10:00 to 11:30 ticket viewed at 10:45, progress is 2,700 of 5,400. A value above
        // max is clamped by ProgressBar.
        progressBar.progress = ((System.currentTimeMillis() - start) / 1000).toInt()
        // Refresh every minute, starting at the next full minute
        Observable
            .interval(secondsUntilNextMinute, 60, TimeUnit.SECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Long>() {
                // The synthetic progressBar is null once the view is gone, and the observer then
                // disposes itself. The checks run in order: past the end date, it leaves the
                // screen with back; past ticketEndDate, it shows the expired panel; otherwise it
                // moves the bar. With no end date, end is 0, so the first tick always goes back.
                override fun onNext(t: Long) {
                    progressBar?.run {
                        if (System.currentTimeMillis() > end) {
                            requireActivity().onBackPressed()
                        } else if (ticketEndDate != null && ticketEndDate.before(Date())) {
                            // Runs again on every later tick until end passes, each time setting
                            // the same views and click listener.
                            expireTicket()
                        } else {
                            progressBar.progress = ((System.currentTimeMillis() - start) / 1000).toInt()
                        }
                    } ?: run {
                        this.dispose()
                    }
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {

                }

            })
            .addTo(timerDisposable)
    }

    /**
     * Hides the ticket information, shows the expired panel and fills the bar. It is reached from
     * onViewCreated or from a progress tick.
     */
    private fun expireTicket() {
        constraint_container_ticket_informations.visibility = View.INVISIBLE
        constraint_layout_expired.visibility = View.VISIBLE
        view_background_expired.visibility = View.VISIBLE
        text_expired.visibility = View.VISIBLE
        progressBar.progress = progressBar.max

        validTicket?.let { validTicket ->
            text_view_expired_ticket_title.text = validTicket.getmTitleOfTicket()
            val timeZone = validTicket.getZone()
            val ticketEndDate = validTicket.ticketInfo?.ticketEndDate?.getDate(timeZone)
            text_view_time_expired.text =
                ticketEndDate?.getTimeText(timeZone)
            text_view_date_expired.text =
                ticketEndDate?.getDateText(timeZone)

            // Acts only when the host is MainActivity. A tap clears the host's whole back stack
            // and opens the product list.
            constraint_layout_expired.setOnClickListener {
                requireActivity().let { activity ->
                    if (activity is MainActivity) {
                        activity.supportFragmentManager.run {
                            // Popping after the state is saved would throw IllegalStateException,
                            // so the tap is ignored. The return leaves only the click lambda.
                            if (isStateSaved) return@setOnClickListener
                            popBackStack(
                                null,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE
                            )
                            activity.replaceFragment(ProductFragment.newInstance(), true)
                        }
                    }
                }
            }
        }
    }

    /**
     * The counter shows only while less than FIVE_MINS_COUNT milliseconds have passed since the
     * start date. Without a start date its visibility is left as bindTicket set it.
     */
    private fun startCounter(startDate: Date?) {
        startDate ?: return
        val now = Date().time
        if (now - startDate.time > FIVE_MINS_COUNT) {
            text_view_last_validation_day_number.visibility = View.GONE
        } else {
            text_view_last_validation_day_number.visibility = View.VISIBLE
            // Ticks each second on the interval's default scheduler and delivers the updates on
            // the main thread.
            Observable
                .interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Long>() {
                    override fun onNext(t: Long) {
                        // The text is set before the check, so an empty text is written once
                        // before the view is hidden and the timer stops.
                        val text = validTicket?.getFiveMinTime()
                        text_view_last_validation_day_number.text = text
                        if (text.isNullOrEmpty()) {
                            text_view_last_validation_day_number.visibility = View.GONE
                            this.dispose()
                        }
                    }

                    override fun onComplete() {
                        text_view_last_validation_day_number.visibility = View.GONE
                    }

                    override fun onError(e: Throwable) {

                    }

                })
                .addTo(timerDisposable)
        }
    }

    /**
     * Also clears here, so no tick reaches views that are gone. Clearing an empty container does
     * nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        timerDisposable.clear()
    }

    /**
     * Pairs with onStart, so the timers do not run while stopped and are not doubled when the
     * fragment starts again.
     */
    override fun onStop() {
        super.onStop()
        timerDisposable.clear()
    }
}
