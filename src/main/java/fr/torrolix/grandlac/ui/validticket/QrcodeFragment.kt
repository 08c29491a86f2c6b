/*
 * Shows a ticket's id and a QR code of its signature that is regenerated every ten seconds. The
 * ticket is read from the fragment arguments, and onViewCreated starts bindQrcode. bindQrcode
 * re-signs and encodes on an io thread and delivers each bitmap on the main thread. The first
 * bitmap is set directly. Later ones go through a fade animation whose Listener swaps the image.
 * isAnimating separately tracks the fragment transition animator.
 */
package fr.torrolix.grandlac.ui.validticket

import android.animation.Animator
import android.animation.AnimatorInflater
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.config.Config
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class QrcodeFragment : BaseUiFragment<ValidTicketAction,
        ValidTicketUiModel,
        ValidTicketTranslator>() {

    /**
     * Set while a transition animator from onCreateAnimator runs and cleared when it ends or is
     * cancelled.
     */
    var isAnimating: AtomicBoolean = AtomicBoolean(false)
    /**
     * Null when there are no arguments or no ticket under Config.MY_VALID_TICKET; onViewCreated
     * then leaves the id and QR code empty.
     */
    private  val  validTicket:TorrolixTicket? by lazy {
        arguments?.getParcelable<TorrolixTicket>(Config.MY_VALID_TICKET)
    }

    override fun translator(): ValidTicketTranslator =
            ViewModelProviders.of(requireActivity(), BaseTranslator.Factory)
                            .get(ValidTicketTranslator::class.java)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
             ): View? {
        return inflater.inflate(R.layout.fragment_valid_ticket_qrcode, container, false )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        validTicket?.let {
            this.view!!.findViewById<TextView>(R.id.tv_ticketId).text = it.ticketId
            bindQrcode(it)
        }

    }

    /**
     * When nextAnim is 0 no animator is created, so isAnimating is never changed for that
     * transition.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        if(nextAnim!=0){
            val animator = AnimatorInflater.loadAnimator(activity, nextAnim)
            animator.addListener(object :Animator.AnimatorListener{
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // compareAndSet clears the flag only if it was set, whereas cancel clears it
                    // unconditionally.
                    isAnimating.compareAndSet(true, false)
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating.set(false)
                }

                override fun onAnimationStart(animation: Animator) {
                    isAnimating.compareAndSet(false, true)
                }

            })
            return animator
        }
        return null
    }

    private fun bindQrcode(ticket:TorrolixTicket) {
        // Fires immediately and then every ten seconds. Each tick signs a new token with a fresh
        // issued-at, so the QR image changes on every tick.
        val disposable = Observable.interval(0,10,TimeUnit.SECONDS)
                .flatMap{
                    return@flatMap Observable.create<Bitmap> {
                        val bitmap = encodeAsBitmap(refreshTicketSignature(ticket))
                        try{
                            if(bitmap != null){
                                it.onNext(bitmap)
                                it.onComplete()
                            }else{
                                it.onError(RuntimeException("Qr code decode error"))
                            }
                        }catch (e:Exception){
                            it.onError(e)
                        }
                    }.onErrorResumeNext(Observable.empty<Bitmap>())

                }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A missing drawable marks the first image, which is shown without animation.
                    if(view!!.findViewById<ImageView>(R.id.im_qr_code).drawable == null){
                        view!!.findViewById<ImageView>(R.id.im_qr_code).setImageBitmap(it)
                    }else{
                        // The new bitmap is applied only from onAnimationRepeat, so the image
                        // changes only if the fade animation repeats.
                        val listener = Listener(it)
                        val anim = AnimationUtils.loadAnimation(context,
                                R.anim.fade_in_out)
                        anim.setAnimationListener(listener)
                        view!!.findViewById<ImageView>(R.id.im_qr_code).setAnimation(anim)
                        view!!.findViewById<ImageView>(R.id.im_qr_code).startAnimation(anim)

                    }

                },{

                })
        // The interval stops only when the base fragment disposes this collection.
        disposable.addTo(getDisposables())
    }

    override fun render(ui: ValidTicketUiModel) {

    }
    /**
     * Holds one bitmap per animation run and sets it when the animation repeats.
     */
    inner class Listener(private val bitmap:Bitmap):Animation.AnimationListener{
        override fun onAnimationRepeat(animation: Animation?) {
            view!!.findViewById<ImageView>(R.id.im_qr_code)?.setImageBitmap(bitmap)
        }

        override fun onAnimationEnd(animation: Animation?) {

        }

        override fun onAnimationStart(animation: Animation?) {

        }

    }
    companion object {
        const val TAG = "QrcodeFragment"

        /**
         * The bundle should carry the ticket under Config.MY_VALID_TICKET. With null, the fragment
         * shows no ticket.
         */
        fun newInstance(bundle: Bundle? = null): QrcodeFragment {
            val fragment = QrcodeFragment()
            fragment.arguments =  bundle
            return fragment
        }
    }
}
