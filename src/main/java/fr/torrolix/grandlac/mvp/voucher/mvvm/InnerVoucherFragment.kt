/*
 * Drives voucher code entry in a one-way loop. Clicking validate passes a ValidateCode action to
 * addAction, and render reacts to each VoucherUIModel state that comes back. A validated code
 * returns a basket, which is sent straight back as an orderPayement action. An accepted payment
 * jumps to the home menu item. An order error shows a dialog that cannot be cancelled and marks
 * the code as not OK. While typing, the OK and not-OK icons track only whether the field is empty.
 */
package fr.torrolix.grandlac.mvp.voucher.mvvm

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.config.NavigationDrawerItem
import fr.torrolix.grandlac.helper.AppUtils
import fr.torrolix.grandlac.mvp.base.activity.BaseActivity
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.base.BaseUiFragment
import fr.torrolix.grandlac.utils.afterTextChanged
import fr.torrolix.grandlac.utils.visibleOrGone

import timber.log.Timber

class InnerVoucherFragment : BaseUiFragment<VoucherAction, VoucherUIModel, VoucherTranslator>() {

    /**
     * Scoped to the activity, so the translator and its state outlive this fragment and are shared
     * with other fragments of the same activity.
     */
    override fun translator(): VoucherTranslator = ViewModelProviders.of(requireActivity(), BaseTranslator.Factory).get(VoucherTranslator::class.java)

    override fun render(ui: VoucherUIModel) {
        // Models that arrive while the fragment is not visible are dropped, not queued.
        if (isVisible) {
            when (ui) {
                is VoucherUIModel.PaymentTransactionAccepted -> {
                    (activity as BaseActivity<*, *>).openSelectMenuItem(NavigationDrawerItem.MENU_HOME)
                }
                is VoucherUIModel.OnLoading -> {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibleOrGone(ui.isLoading)
                    // The button stays disabled while loading, which blocks a second submit while
                    // one is in progress.
                    this.requireView().findViewById<Button>(R.id.btnValdiateCode).isEnabled =  !ui.isLoading
                }
                is VoucherUIModel.OnValidateCode ->  {
                    // Nothing is drawn here; the basket from a validated code triggers the payment
                    // step at once.
                    addAction(VoucherAction.orderPayement(ui.basket))
                }

                is VoucherUIModel.PlaceOrderError -> {
                    dialogConnectivityDialog(ui.messageError)
                    // Runs after the dialog is shown, switching the icons to not OK.
                    codeIsOk(false)
                }
                else -> {
                    // Any other model is only logged.
                    Timber.e("unknown case!!")
                }

            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btnValdiateCode).setOnClickListener {
            // ValidateCode is sent only when AppUtils.verifyEd accepts the field and its current
            // text.
            if (AppUtils.verifyEd(requireView().findViewById<EditText>(R.id.etCode),requireView().findViewById<EditText>(R.id.etCode).text.toString()) ){
               addAction(VoucherAction.ValidateCode(requireView().findViewById<EditText>(R.id.etCode).text.toString()))
            }
        }

        requireView().findViewById<EditText>(R.id.etCode).apply {
            // Replaces any filters set in the layout with a single all-caps filter, so typed
            // "ab12" is entered as "AB12".
            filters = arrayOf(InputFilter.AllCaps())
        }
        requireView().findViewById<EditText>(R.id.etCode).afterTextChanged {
            // Any non-empty text shows the OK icon, even before the code is checked; clearing the
            // field shows the not-OK icon.
            codeIsOk(it.isNotEmpty())
        }
    }

     companion object {
         @JvmStatic
         fun getInstance(): InnerVoucherFragment {
             return InnerVoucherFragment()
         }
     }


    /**
     * Shows the app name and the given message with one OK button, the only way to close the
     * dialog. Does nothing when no context is attached.
     */
    fun dialogConnectivityDialog(@StringRes stringResource: Int, goToWallet: Boolean = false) {
        context?.let {

            AlertDialog.Builder(it).apply {
                setTitle(R.string.app_name)
                setMessage(stringResource)
                setCancelable(false)
                setPositiveButton(R.string.common_button_ok) { dialog, _ ->
                    dialog.dismiss()
                }
            }.create().show()
        }
    }


   /**
    * Exactly one of the two icons is visible at a time; INVISIBLE rather than GONE keeps the
    * hidden icon's space in the layout.
    */
   private fun codeIsOk(isOk: Boolean) {
      if (isOk){
          requireView().findViewById<ImageView>(R.id.btnOk).visibility = View.VISIBLE
          requireView().findViewById<ImageView>(R.id.btnNotOk).visibility = View.INVISIBLE
       }else{
          requireView().findViewById<ImageView>(R.id.btnOk).visibility = View.INVISIBLE
          requireView().findViewById<ImageView>(R.id.btnNotOk).visibility = View.VISIBLE
       }
     }
}
