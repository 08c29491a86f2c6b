/*
 * Turns a stream of voucher actions into a stream of UI models for a coupon screen. reduce sorts
 * incoming actions by type. Code validation asks the product repository to price the first stored
 * basket item with the entered coupon, then stores the resulting coupon on the shared basket.
 * Payment reads that coupon back when it places the order through the REST service. Both paths
 * check connectivity first, wrap their network work in loading true/false events and turn failures
 * into an error model that carries a string resource.
 */
package fr.torrolix.grandlac.mvp.voucher.mvvm

import fr.torrolix.grandlac.App
import fr.torrolix.grandlac.R
import fr.torrolix.grandlac.di.RepositoryComponent
import fr.torrolix.grandlac.helper.AppUtils
import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.grandlac.repository.BasketRepository
import fr.torrolix.grandlac.repository.ProductRepository
import fr.torrolix.grandlac.ui.base.BaseTranslator
import fr.torrolix.grandlac.utils.contextApp
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl
import fr.torrolix.ticketvirtuelle.library.models.PanierItem
import fr.torrolix.ticketvirtuelle.library.models.od.odcoupon.ODCoupon
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.PlaceOrderOdBody
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.WalletItem
import fr.torrolix.ticketvirtuelle.library.resthelper.RestApiService
import fr.torrolix.ticketvirtuelle.library.resthelper.RestRetrofitClient

import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

import javax.inject.Inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Both action paths read the injected repositories, so inject must run before reduce is subscribed
 * to.
 */
class VoucherTranslator : BaseTranslator<VoucherAction, VoucherUIModel>() {

    @Inject
    lateinit var basketRepo: BasketRepository

    @Inject
    lateinit var productRepo: ProductRepository

    val url: String by lazy {
        "https://api.example/ticket-universel/1.7/"
    }

    /**
     * The client is built on first use from the application context and the base URL, and only the
     * payment path uses it.
     */
    private val api: RestApiService by lazy { RestRetrofitClient.getApiService(contextApp, url) }

    /**
     * The token is read from LoginHelper on every access rather than cached, so the next order
     * picks up a token that changed after construction.
     */
    private val userToken: String
        get() = LoginHelper.getUserToken()

    private val userId: String
        get() = LoginHelper.getUserID()

    override fun inject(component: RepositoryComponent) = component.inject(this)

    override fun Observable<VoucherAction>.reduce(): Observable<VoucherUIModel> {
        // mergeArray subscribes to both filtered streams at once, so their emissions may
        // interleave, while each action type reaches only its own handler.
        return Observable.mergeArray(
            ofType(VoucherAction.ValidateCode::class.java).validateCode(),
            ofType(VoucherAction.orderPayement::class.java).orderPayment()
        )
    }

    private fun Observable<VoucherAction.ValidateCode>.validateCode(): Observable<VoucherUIModel> {
        return flatMap { action ->
            if (AppUtils.isConnectedTointernet(App.getContext())) {
                val basket = basketRepo.basket
                // Only the first stored basket item is priced. With an empty table a generic error
                // is emitted and no request is sent.
                val panierItem = PanierItemDaoImpl(contextApp).all.firstOrNull()
                    ?: return@flatMap Observable.just<VoucherUIModel>(VoucherUIModel.PlaceOrderError(R.string.common_alert_error))
                // Emission order is OnLoading(true), then one result, then OnLoading(false).
                // onErrorReturn turns exceptions into a result, so the closing false event still
                // follows.
                productRepo.getAmountComputingObservable(panierItem, action.coupon)
                    .flatMap { httpResponse ->
                        httpResponse.response?.let {
                            // A response without an error object counts as success. The server
                            // amounts plus the typed code become the basket coupon, which
                            // orderPayment later sends.
                            if (it.error == null) {
                                basket.odCoupon = ODCoupon(
                                    it.amount,
                                    it.excludingTaxAmount,
                                    action.coupon
                                )
                                Observable.just<VoucherUIModel>(VoucherUIModel.OnValidateCode(basket))
                            } else {
                                // Clearing the coupon on rejection keeps an earlier accepted code
                                // from being sent with the order.
                                basket.odCoupon = null
                                // For example, code "2100" shows its dedicated message, and any
                                // other code, such as "2200", falls back to the generic promo-code
                                // message.
                                val errorResId = when (it.error.code) {
                                    "2100" -> R.string.common_error_promo_code_2100
                                    else -> R.string.popup_promo_code_error
                                }
                                Observable.just(VoucherUIModel.PlaceOrderError(errorResId))
                            }
                        } ?: Observable.just(VoucherUIModel.PlaceOrderError(R.string.common_alert_error))
                    }
                    .onErrorReturn { VoucherUIModel.PlaceOrderError(R.string.common_alert_error) }
                    .startWith(VoucherUIModel.OnLoading(true))
                    .concatWith(Observable.just(VoucherUIModel.OnLoading(false)))

            } else {
                // When offline, only the network error model is emitted, with no loading events.
                Observable.just<VoucherUIModel>(VoucherUIModel.PlaceOrderError(R.string.common_alert_network_error))
            }
        }

    }

    private fun Observable<VoucherAction.orderPayement>.orderPayment(): Observable<VoucherUIModel> {

        return flatMap {
            if (AppUtils.isConnectedTointernet(App.getContext())) {
                val basket = basketRepo.basket
                // The order is placed only after the product request succeeds, because its result
                // is chained into placeOrderOd through flatMap.
                productRepo.getProductObservable()
                    .map { response -> response.response.productType[0].shopItem[0].shopItemId }
                    .flatMap {
                        // The body holds the current user id and token, a wallet built from the
                        // first stored basket item, a fixed 0, and the coupon code left by
                        // validateCode. That code is null if no code was validated or the last one
                        // was rejected.
                        api.placeOrderOd(
                            PlaceOrderOdBody(
                                userId,
                                userToken,
                                getWalletForPlaceOrder(PanierItemDaoImpl(contextApp).all[0]),
                                0,
                                basket.odCoupon?.code
                            )
                        )
                    }.map { placeOrderResponse ->
                        if (placeOrderResponse.response.user == null) {
                            VoucherUIModel.PlaceOrderError(R.string.common_alert_error)
                        } else {
                            // Only paid == 1 counts as accepted. A missing user or any other paid
                            // value gives the generic error.
                            if (placeOrderResponse.response.user.paid == 1) {
                                VoucherUIModel.PaymentTransactionAccepted()
                            } else {
                                VoucherUIModel.PlaceOrderError(R.string.common_alert_error)
                            }
                        }
                    }.onErrorReturn { exception ->
                        VoucherUIModel.PlaceOrderError(R.string.common_alert_error)
                    }.startWith(VoucherUIModel.OnLoading(true))
                    .concatWith(Observable.just(VoucherUIModel.OnLoading(false)))

            }else{
                Observable.just<VoucherUIModel>(VoucherUIModel.PlaceOrderError(R.string.common_alert_network_error))
            }
        }
    }

    /**
     * Builds a one-element list that pairs the item's shopItemId with the string "1".
     */
    private fun getWalletForPlaceOrder(panierItem: PanierItem): List<WalletItem> {
        val listWalletItem = mutableListOf<WalletItem>()
        listWalletItem.add(WalletItem(panierItem.shopItemId, "1"))
        return listWalletItem
    }
}

/**
 * Adapts an asynchronous Retrofit Call to an Observable. AsyncSubject emits its last value only on
 * completion, so a subscriber that attaches after the callback has fired still receives the body
 * or the error.
 */
private inline fun <reified T> Call<T>.getObservable(): Observable<T> {
    val subject = AsyncSubject.create<T>()

    this.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            subject.onError(t)
        }

        // A null body, which Retrofit gives for non-success statuses, is logged and emitted as an
        // error carrying the status message. Otherwise the body is emitted and the subject
        // completes.
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val obj : T? = response.body()
            if (obj != null) {
                subject.onNext(obj)
                subject.onComplete()
            } else {
                Timber.e(response.message())
                subject.onError(Throwable(response.message()))
            }
        }
    })
    // The call is already enqueued when the subject is returned, before anyone subscribes.
    return subject
}
