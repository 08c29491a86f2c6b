/*
 * Shows the user's tickets in a three-tab pager (valid, remaining, expired) and drives ticket
 * validation. Presenter callbacks and UI events become Action values pushed into a PublishSubject.
 * The activity-scoped HomeTranslator consumes that stream and emits HomeUiModel values, which
 * render() turns into navigation, refresh, error and tab changes on the main thread. Validation
 * runs validTicket, then continueValidate, then either the QR scanner or a confirmation dialog
 * that calls presenter.sendValidTicket. A separate one-shot subscription loads products to show a
 * document-status banner. All subscriptions live in one CompositeDisposable that is cleared when
 * the view is destroyed.
 */
package fr.torrolix.grandlac.mvp.home

import android.Manifest
import android.accounts.NetworkErrorException
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface.OnClickListener
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.callback.ActivateTicketEvent
import fr.torrolix.grandlac.callback.OpenNewValidTicketDetails
import fr.torrolix.grandlac.config.Config
import fr.torrolix.grandlac.config.NavigationDrawerItem
import fr.torrolix.grandlac.fragments.AbstractMapFragment
import fr.torrolix.grandlac.helper.AppUtils
import fr.torrolix.grandlac.helper.ApplicationLifeParams
import fr.torrolix.grandlac.helper.AudioPlayer
import fr.torrolix.grandlac.helper.ConfigurationHelper
import fr.torrolix.grandlac.helper.DilaogHelper
import fr.torrolix.grandlac.helper.FeaturesHelper
import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.grandlac.mvp.base.fragment.BaseFragment
import fr.torrolix.grandlac.mvp.home.mvvm.Action
import fr.torrolix.grandlac.mvp.home.mvvm.HomeTranslator
import fr.torrolix.grandlac.mvp.home.mvvm.HomeUiModel
import fr.torrolix.grandlac.mvp.home.pagers.ExpireFragment
import fr.torrolix.grandlac.mvp.home.pagers.RemainFragment
import fr.torrolix.grandlac.mvp.home.pagers.VavFragment
import fr.torrolix.grandlac.mvp.productlist.ProductFragment
import fr.torrolix.grandlac.mvp.qrvalidation.QRValidationFragment
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.ui.validticket.TicketDetailFragment
import fr.torrolix.grandlac.utils.getDate
import fr.torrolix.grandlac.utils.log
import fr.torrolix.grandlac.utils.visibleOrGone
import fr.torrolix.ticketvirtuelle.library.callback.CompletListener
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductType
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.getNotificationStatus
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets
import fr.torrolix.ticketvirtuelle.library.models.userresponse.DocumentStatus
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.android.synthetic.main.layout_frag_home_v2.*

import rebus.permissionutils.FullCallback
import rebus.permissionutils.PermissionEnum
import rebus.permissionutils.PermissionManager

/**
 * Home fragment with the ticket tabs (valid, remaining, expired).
 * RxJava setup for the list and connectivity management
 */
class HomeFragmentHolder : AbstractMapFragment<HomeView, HomePresenter, BaseFragment.OnFragmentInteractionListener>(), HomeView {

    /**
     * Scoped to the activity, so the same HomeTranslator instance outlives this fragment's view.
     * Being lazy, it is first built in initTranslator, and requireActivity throws if the fragment
     * is not attached at that point.
     */
    private val translator by lazy {
        ViewModelProviders.of(requireActivity(), BaseTranslator.Factory).get(HomeTranslator::class.java)
    }

    /**
     * Hot stream of intents that the translator subscribes to in initTranslator. A PublishSubject
     * keeps no history, so anything passed to onNext before that subscription is lost.
     */
    private val actions = PublishSubject.create<Action>()
    /**
     * Holds the translator subscriptions and the document-status subscription. It is cleared
     * rather than disposed in onDestroyView, so it can be filled again when the view is recreated.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        @JvmOverloads
        @JvmStatic
        fun newInstance(args: Bundle? = null) = HomeFragmentHolder().apply {
            arguments = args
        }

        // Bundle key holding the tab index to open at start; onViewCreated reads it and accepts
        // only indices below 3.
        const val KEY_NAVIGATION = "fr.torrolix.ticket.key-navigation"
        const val TAG = "HomeFragmentHolder"
        // Window after a ticket's start date during which validating again first asks for
        // confirmation; see validTicket.
        private const val THREE_MINS_MILLE_SEC = 180000 // 3 * 60 * 1000
    }

    override fun getLayout() = R.layout.layout_frag_home_v2

    /**
     * The floating button shows the icon of the view it switches to: the ticket icon while the map
     * is shown, and the map icon otherwise.
     */
    override fun updateMapUI() {
        fabToMap.setImageResource(R.drawable.picto_button_ticket_new)
    }

    override fun updateNonMapUI() {
        fabToMap.setImageResource(R.drawable.picto_button_map_v2)
    }

    /**
     * A null wallet becomes an empty list, so the translator always receives a non-null list.
     */
    override fun updatedToUserWallet(productMyTicketses: List<ProductMyTickets>?) {
        actions.onNext(Action.SendToUse(productMyTicketses ?: emptyList()))
    }

    /**
     * After a failed validation, a refresh is requested so the tabs resynchronise with the wallet.
     */
    override fun showMessageErrorValidationImpossible() {
        displaySnakeBar(getString(R.string.common_alert_error))
        actions.onNext(Action.RefreshTicket())
    }

    override fun showListOfTicket(listTickets: List<ProductMyTickets>?) {
        actions.onNext(Action.SendToUse(listTickets ?: emptyList()))
    }

    override fun updatedInUserWallet(inUseWallet: ArrayList<TorrolixTicket>?) {
        actions.onNext(Action.SendInUse(inUseWallet ?: emptyList()))
    }

    override fun showMessageError() {
        displaySnakeBar(getString(R.string.common_alert_error))
        actions.onNext(Action.SendError())
    }

    /**
     * On success this refreshes the wallet, plays the beacon sound and jumps to tab 0 (valid
     * tickets). In event configuration it also asks the translator to open the newly validated
     * ticket's details.
     */
    override fun showMessageSuccess(torrolixTicket: TorrolixTicket) {
        displaySnakeBar(resources.getString(R.string.succes_validate_ticket))
        actions.onNext(Action.RefreshTicket())
        AudioPlayer().play(activity, R.raw.ibeacon)
        pager_ticket.setCurrentItem(0, true)
        if (ConfigurationHelper.isAppEvent()) {
            actions.onNext(Action.FullTicketAction(OpenNewValidTicketDetails(torrolixTicket)))
        }
    }

    /**
     * Runs on the main thread because of observeOn in initTranslator. HomeUiModel types without a
     * branch are ignored.
     */
    private fun render(ui: HomeUiModel) {
        // InUseResult switches to tab 1 (remaining tickets) when no ticket is in use, because tab
        // 0 would then be empty.
        when (ui) {
            is HomeUiModel.GotoFullTicket -> gotoFullTicket(ui.item)
            is HomeUiModel.GotoValidTicket -> validTicket(ui.item)
            is HomeUiModel.Refresh -> refreshTicket()
            is HomeUiModel.NavigateToShop -> gotoShop()
            is HomeUiModel.Error -> setupError(ui.throwable)
            is HomeUiModel.Loading -> refresh_layout.isRefreshing = ui.isLoading
            is HomeUiModel.InUseResult -> if (ui.ticket.isEmpty()) pager_ticket.setCurrentItem(1, true)
            is HomeUiModel.OnProducts -> onProducts(ui.products)
            else -> {}
        }
    }

    private fun setupError(error: Throwable?) {
        // Stops the spinner here because a failed load may never produce a Loading(false) model.
        refresh_layout.isRefreshing = false
        // Without the server's wallet (no network, or the server unreachable or failing), the
        // tabs show the tickets stored on the device.
        actions.onNext(Action.InitOffLine())
    }

    private fun refreshTicket() {
        presenter.updateWalletInBackground(requireContext())
    }

    /**
     * Besides the snackbar, the translator receives a NetworkErrorException as the cause, whereas
     * showMessageError sends SendError with no argument.
     */
    override fun showNoNetworkError() {
        displaySnakeBar(getString(R.string.common_alert_network_error))
        actions.onNext(Action.SendError(NetworkErrorException("Not Connected")))
    }

    override fun createPresenter() = HomePresenter()

    override fun applyDefaultPadding() = false

    override fun getMenuItem() = NavigationDrawerItem.MENU_HOME

    override fun getTitle() = R.string.menu_label_accueil_base

    override fun isProfilSelectControlsShown() = true

    override fun isAuthenticationRequired() = false

    override fun showProgress() {
        refresh_layout.isRefreshing = true
    }

    override fun hideProgress() {
        refresh_layout.isRefreshing = false
    }

    /**
     * The ticket goes to the detail screen as a Parcelable under Config.MY_VALID_TICKET.
     */
    private fun gotoFullTicket(mItem: OpenNewValidTicketDetails) {
        val bundle = Bundle()
        bundle.putParcelable(Config.MY_VALID_TICKET, mItem.getmTicket())
        mListener.replaceFragment(TicketDetailFragment.newInstance(), bundle, true)
    }

    /**
     * Asks for confirmation when the ticket started less than three minutes ago. For example, a
     * start 2 minutes ago gives 120000 ≤ 180000, so the dialog appears; a start 4 minutes ago
     * gives 240000 > 180000, so validation continues directly. A null or unparsable start date
     * skips the dialog, and Cancel does nothing.
     */
    private fun validTicket(mItem: ActivateTicketEvent) {
        val startDate = mItem.getmItem().myTickets?.ticketInfo?.startDate?.getDate()
        if (startDate != null && (System.currentTimeMillis() - startDate.time) <= THREE_MINS_MILLE_SEC) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.checkout_informations_label_validation)
                .setMessage(R.string.common_alert_secondvalidation)
                .setPositiveButton(R.string.common_button_ok) { _, _ -> continueValidate(mItem) }
                .setNegativeButton(R.string.common_button_cancel) { _, _ -> }
                .show()
        } else continueValidate(mItem)

    }

    /**
     * With QR activation enabled, the presenter first checks ML Kit availability. onComplete opens
     * the QR path, while onError falls back to manual confirmation with a message saying QR
     * scanning is unavailable.
     */
    private fun continueValidate(mItem: ActivateTicketEvent) {
        if (FeaturesHelper.isQRActivationEnabled()) {
            presenter.checkIfMlKitIsAvailable(context, object : CompletListener {
                override fun onComplete(vararg o: Any) {
                    processValidationWithQR(mItem)
                }

                override fun onError(message: String?) {
                    processValidationWithoutQR(mItem, resources.getString(R.string.common_alert_qr_code_down))
                }

            })
        } else {
            val dialogMessage = resources.getString(R.string.common_alert_validate_ticket)
            processValidationWithoutQR(mItem, dialogMessage)
        }

    }

    /**
     * With the camera already granted, the scanner opens at once. Otherwise an explanation dialog
     * asks first: "yes" launches the permission request and opens the QR screen once it returns,
     * and "no" does nothing.
     */
    private fun processValidationWithQR(mItem: ActivateTicketEvent) {
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {

            DilaogHelper.showDialogWithConfirmation(
                activity,
                getString(R.string.app_name),
                getString(R.string.common_alert_camera_access_qrcode),
                OnClickListener { dialog, which ->
                    PermissionManager.Builder().permission(PermissionEnum.CAMERA)
                        .callback(object : FullCallback {
                            override fun result(
                                permissionsGranted: ArrayList<PermissionEnum>,
                                permissionsDenied: ArrayList<PermissionEnum>,
                                permissionsDeniedForever: ArrayList<PermissionEnum>,
                                permissionsAsked: ArrayList<PermissionEnum>
                            ) {
                                goToQrValidation(mItem)
                            }
                        }).ask(activity)
                },
                OnClickListener { dialog, which -> },
                getString(R.string.common_button_yes),
                getString(R.string.common_button_no)
            )

        } else {
            goToQrValidation(mItem)
        }
    }

    /**
     * Replaces this fragment with the scanner and passes it the ticket's myTickets.
     */
    internal fun goToQrValidation(mItem: ActivateTicketEvent) {
        mListener
            .replaceFragment(
                QRValidationFragment.newInstance(),
                QRValidationFragment.getArguments(mItem.getmItem().myTickets),
                false
            )
    }

    /**
     * On "yes" the method checks connectivity before sending. Offline, it shows the network error
     * instead. Online, it sends the validation with the configured URL, the user's ID and token,
     * and the ticket, then closes the dialog.
     */
    private fun processValidationWithoutQR(mItem: ActivateTicketEvent, dialogMessage: String) {
        DilaogHelper.showDialogWithConfirmation(
            activity,
            getString(R.string.app_name),
            dialogMessage,
            OnClickListener { dialog, which ->
                if (!AppUtils.isConnectedTointernet(App.getContext())) showNoNetworkError()
                else {
                    presenter.sendValidTicket(
                        activity,
                        fragmentManager,
                        ConfigurationHelper.getVirtuelTicketURL(),
                        LoginHelper.getUserID(),
                        LoginHelper.getUserToken(),
                        mItem.getmItem().myTickets,
                        null
                    )
                    dialog.dismiss()
                }
            },
            OnClickListener { dialog, which -> dialog.dismiss() }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        "onViewCreated".log()
        ViewCompat.setElevation(
            panel_map_container_with_station_details,
            resources.getDimension(R.dimen.dim_margin_default_small)
        )
        // Must run before the first wallet refresh below, so that actions emitted by presenter
        // callbacks reach a subscribed translator.
        initTranslator()
        setupViewPager()
        // Icons are set after setupViewPager because setupWithViewPager is what creates the tabs;
        // before it, getTabAt returns null.
        tab_layout.getTabAt(0)?.setIcon(R.drawable.slt_menu_ok)
        tab_layout.getTabAt(1)?.setIcon(R.drawable.slt_menu_clear)
        tab_layout.getTabAt(2)?.setIcon(R.drawable.slt_menu_expire)

        // Initial wallet load; the pull-to-refresh listener below triggers the same call.
        presenter.updateWalletInBackground(requireContext())

        refresh_layout.setOnRefreshListener { presenter.updateWalletInBackground(requireContext()) }
        btn_to_shop.setOnClickListener { gotoShop() }

        // -1 is the default for an absent key and leaves the pager on its first page.
        arguments?.getInt(KEY_NAVIGATION, -1)?.let { navigation ->
            if (navigation != -1 && navigation < 3) pager_ticket.setCurrentItem(navigation)
        }

        // The document banner applies only to users past the second login step with documents
        // enabled. The subscription waits for the first true token emission; if online, it
        // requests products, then disposes its own holder so it runs once. False emissions are
        // ignored and keep it waiting.
        if (LoginHelper.isConnectedStep2(requireContext()) && ConfigurationHelper.isDocumentEnabled(requireContext())) {
            val tmpDisposable = CompositeDisposable()
            ApplicationLifeParams.tokenReplaySubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { connected ->
                    if (connected) {
                        if (activity != null) if (AppUtils.isConnectedTointernet(activity)) actions.onNext(
                            Action.GetProducts()
                        )
                        if (!tmpDisposable.isDisposed) tmpDisposable.dispose()
                    }
                }.addTo(tmpDisposable)
            // Nesting the holder in disposables also ends the wait if the view is destroyed first.
            tmpDisposable.addTo(disposables)
        }
    }

    private fun gotoShop() {
        mListener?.replaceFragment(ProductFragment.newInstance())
    }

    private fun setupViewPager() {
        pager_ticket.adapter = Adapter()
        // With a limit of 3, all three pages stay alive, so switching tabs does not recreate them.
        pager_ticket.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(pager_ticket)
        // Extends the TabLayout listener, and the super call keeps the tab indicator in sync.
        pager_ticket.addOnPageChangeListener(object :
            TabLayout.TabLayoutOnPageChangeListener(tab_layout) {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Pull-to-refresh is disabled while the pager scrolls, so horizontal swipes are
                // not taken as refresh gestures, and enabled again once scrolling is idle.
                toggleRefreshing(state == ViewPager.SCROLL_STATE_IDLE)
            }
        })
    }

    private fun toggleRefreshing(enabled: Boolean) {
        // The safe call covers scroll-state callbacks arriving after the view, and so
        // refresh_layout, is gone.
        refresh_layout?.let { it.isEnabled = enabled }
    }

    private fun initTranslator() {
        // Feeds the action stream to the translator; the resulting UI models are rendered on the
        // main thread.
        translator.sendAction(actions).addTo(disposables)
        translator.getUiModel()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { render(it) }
            .addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops all subscriptions, so render never touches views that no longer exist.
        disposables.clear()
        fabToMap.visibility = View.GONE
    }

    @SuppressLint("InflateParams")
    private fun onProducts(products: List<ProductType>) {
        // Flattens the shop items of every product type and keeps only those that carry documents.
        // getNotificationStatus then reduces that list to one status, and an empty list is passed
        // to it too.
        val productsItem =
            products.flatMap { productType -> productType.shopItem } as MutableList<ShopItem>
        productsItem.filter {
            !it.documents.isNullOrEmpty()
        }.also {
            val status = it.getNotificationStatus()
            onNotification(status)
        }

    }

    /**
     * PENDING and VALIDATING show the waiting banner, INVALID and EXPIRED show the update banner,
     * and VALID shows the validated banner. Any other status hides the container; a missing
     * container skips everything.
     */
    private fun onNotification(status: DocumentStatus) {
        documentStatusContainer?.let { alertContainer ->
            val layout = when (status) {
                DocumentStatus.PENDING,
                DocumentStatus.VALIDATING -> R.layout.frame_waiting_document_home
                DocumentStatus.INVALID,
                DocumentStatus.EXPIRED -> R.layout.frame_update_document_home
                DocumentStatus.VALID -> R.layout.frame_validate_document_home
                else -> -1
            }
            if (layout != -1) {
                alertContainer.visibleOrGone(true)
                with(alertContainer) {
                    // Clears the previous banner so only one is ever shown.
                    if (childCount != 0) removeAllViews()
                    val mInflater =
                        requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // Inflated without a parent, which is why InflateParams is suppressed; addView
                    // then gives the view the container's default layout params.
                    val view = mInflater.inflate(layout, null)
                    addView(view)
                    val closeAlert = view.findViewById<ImageView>(R.id.btnCloseAlert)
                    // Closing only hides the container; the next product load can show it again.
                    closeAlert.setOnClickListener { alertContainer.visibleOrGone(false) }
                }
            } else {
                alertContainer.visibleOrGone(false)
            }
        }
    }

    /**
     * FragmentPagerAdapter on childFragmentManager calls getItem only when a page's fragment is
     * not already in the manager. Positions outside 0–2 fall back to VavFragment.
     */
    inner class Adapter : FragmentPagerAdapter(childFragmentManager) {

        override fun getItem(position: Int) = when (position) {
            0 -> VavFragment.newInstance()
            1 -> RemainFragment.newInstance()
            2 -> ExpireFragment.newInstance()
            else -> VavFragment.newInstance()
        }

        /**
         * setupWithViewPager uses these strings as the tab labels.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> getString(R.string.common_menu_valide)
                1 -> getString(R.string.common_menu_remainingticket)
                2 -> getString(R.string.common_menu_expired)
                else -> null
            }
        }

        /**
         * Three pages, matching the three tab icons and the index bound on KEY_NAVIGATION.
         */
        override fun getCount() = 3

    }

}
