/*
 * Shows a validated ticket full screen. onViewCreated reads the ticket from the arguments and
 * loads either the user photo or the ticket image into a round logo. It then colours two circles
 * from the ticket's comma-separated colour string and starts an endless rotation of a circle zone.
 * A touch listener on the root container lets the user drag another zone while the rotation speeds
 * up, then snaps it back on release. The animator is kept in a field so onDestroyView can cancel
 * it, and the host switches to full screen between attach and detach.
 */
package fr.torrolix.grandlac.ui.validticket

import android.animation.ObjectAnimator
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.config.Config
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.grandlac.views.CircleView
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

class ValidTicketFragment : BaseUiFragment<ValidTicketAction, ValidTicketUiModel, ValidTicketTranslator>() {

    companion object {
        const val TAG = "ValidTicketFragment"

        fun newInstance(bundle: Bundle? = null): ValidTicketFragment {
            val f = ValidTicketFragment()
            f.arguments = bundle
            return f
        }
    }

    /**
     * Set in onViewCreated from the arguments; being lateinit, reading it before then, or when
     * there are no arguments, throws.
     */
    lateinit var mValidTicket: TorrolixTicket

    /**
     * Kept so onDestroyView can stop the endless rotation; it is null before setupAnimation runs
     * and after onDestroyView.
     */
    private var mRotationAnimator: ObjectAnimator? = null

    override fun translator(): ValidTicketTranslator {
        // Scoped to the activity, so every fragment of the same activity gets the same translator
        // instance.
        return ViewModelProviders.of(requireActivity(), BaseTranslator.Factory).get(ValidTicketTranslator::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_valid_ticket_detail_v2, container, false)
    }

    override fun onDestroyView() {
        // The animator repeats forever and holds the rotated view, so it is cancelled before the
        // view is torn down.
        mRotationAnimator?.cancel()
        mRotationAnimator = null
        super.onDestroyView()
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Only hosts implementing the listener interface are switched to full screen; any other
        // host is left unchanged.
        activity?.let { activity ->
            if(activity is BaseFragment.OnFragmentInteractionListener){
                activity.setFullScreen()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        activity?.let { activity ->
            if(activity is BaseFragment.OnFragmentInteractionListener){
                // Undoes the setFullScreen call that onAttach makes for the same kind of host.
                activity.restaureFullScreen()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // The bundle must hold the ticket under this key, or the cast throws.
            mValidTicket = it.getParcelable(Config.MY_VALID_TICKET) as TorrolixTicket
            // A null photoMandatory counts as false, so the ticket image is shown.
            if(mValidTicket.photoMandatory == true){
                Glide.with(requireActivity())
                        .load(mValidTicket.userPhoto)
                        .error(R.drawable.splashscreen_logo)
                        .fitCenter()
                        .into(this.view!!.findViewById<CircleImageView>(R.id.im_logo))

            }else{
                Glide.with(requireActivity())
                        .load(mValidTicket.imageValidTicket)
                        .error(R.drawable.splashscreen_logo)
                        .fitCenter()
                        .into(this.view!!.findViewById<CircleImageView>(R.id.im_logo))

            }
            val colorString = mValidTicket.getmColorString()
            setupAnimation(colorString.split(","))
        }

    }

    /**
     * No model is handled, so render does nothing.
     */
    override fun render(ui: ValidTicketUiModel) {
        when (ui) {
            else -> {
            }
        }
    }

    private fun setupAnimation(colorString: List<String>?) {
        var color1 = Color.RED
        var color2 = Color.RED
        // A leading hash is added before parsing; a missing or unparsable part, such as the second
        // part of a string with no comma, throws and leaves that colour red.
        try {
            color1 = Color.parseColor("#${colorString?.get(0)}")
        } catch (e: java.lang.Exception) {
        }
        try {
            color2 = Color.parseColor("#${colorString?.get(1)}")
        } catch (e: java.lang.Exception) {
        }
        view!!.findViewById<CircleView>(R.id.image_color_1).setCircleColor(color1)
        view!!.findViewById<CircleView>(R.id.image_color_2).setCircleColor(color2)

        /** Setup Animation for rotation view */

        var mActivePointerID = -1

        // Captured by the touch listener, these keep the last raw touch position and the active
        // pointer id between events, with -1 meaning no pointer yet.
        var dx = 0f
        var dy = 0f

        val circle = view!!.findViewById<FrameLayout>(R.id.zone_circle_rotate)


        // Turns from the current angle through a full turn, linearly and without end, so each turn
        // takes 5 s at constant speed.
        val objectAnimator = ObjectAnimator.ofFloat(circle, View.ROTATION, circle.rotation, circle.rotation + 360)
        objectAnimator.duration = 5000L
        objectAnimator.repeatCount = ObjectAnimator.INFINITE
        objectAnimator.interpolator = LinearInterpolator()
        objectAnimator.start()
        mRotationAnimator = objectAnimator
        view!!.findViewById<ConstraintLayout>(R.id.constraint_layout_container).setOnTouchListener { v, event ->

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // center the rotation zone on the touch point
                    view!!.findViewById<FrameLayout>(R.id.zone_rotation).apply {
                        // The zone's centre lands under the finger when the parent sits at the
                        // screen origin: with x 100 and width 200, a press at rawX 500 gives
                        // translationX 300.
                        translationX = (event.rawX - view!!.findViewById<FrameLayout>(R.id.zone_rotation).x) - (view!!.findViewById<FrameLayout>(R.id.zone_rotation).width / 2)
                        translationY = (event.rawY - view!!.findViewById<FrameLayout>(R.id.zone_rotation).y) - (view!!.findViewById<FrameLayout>(R.id.zone_rotation).height / 2)
                    }

                    dx = event.rawX
                    dy = event.rawY
                    // The duration is changed between pause and resume so the rotation targets one
                    // turn per second while the finger is down.
                    objectAnimator.pause()
                    objectAnimator.duration = 1000
                    objectAnimator.resume()
                    mActivePointerID = event.getPointerId(0)
                }
                MotionEvent.ACTION_MOVE -> {

                    // Only the pointer recorded on ACTION_DOWN moves the zone, and each move adds
                    // the offset since the last event: going from rawX 300 to 320 adds 20 to
                    // translationX.
                    if (event.getPointerId(0) == mActivePointerID) {
                        view!!.findViewById<FrameLayout>(R.id.zone_rotation).translationX = view!!.findViewById<FrameLayout>(R.id.zone_rotation).translationX - (dx - event.rawX)
                        view!!.findViewById<FrameLayout>(R.id.zone_rotation).translationY = view!!.findViewById<FrameLayout>(R.id.zone_rotation).translationY - (dy - event.rawY)
                        dx = event.rawX
                        dy = event.rawY
                    }

                }
                // On release or cancel the zone snaps back to its origin and returns to 5 s per turn.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    objectAnimator.resume()
                    view!!.findViewById<FrameLayout>(R.id.zone_rotation).translationY = 0f
                    view!!.findViewById<FrameLayout>(R.id.zone_rotation).translationX = 0f

                    objectAnimator.pause()
                    objectAnimator.duration = 5000L
                    objectAnimator.resume()

                }
            }

            // Returning true for every event, ACTION_DOWN included, keeps the MOVE and UP events
            // that follow coming to this listener.
            return@setOnTouchListener true
        }

    }
}
