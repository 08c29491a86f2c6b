/*
 * Fetches product catalogues from the ticketing REST service and replaces the locally stored
 * product types and user documents with each response. The amount call chains two requests: it
 * fetches the product list, takes the first shop item id, then posts an order body built from the
 * user's id and token, a wallet and the coupon.
 */
package fr.torrolix.grandlac.repository

import android.content.Context

import fr.torrolix.grandlac.helper.ConfigurationHelper
import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductTypeDaoImpl1_6
import fr.torrolix.ticketvirtuelle.library.database.daoimp.UserDocumentDao
import fr.torrolix.ticketvirtuelle.library.models.PanierItem
import fr.torrolix.ticketvirtuelle.library.models.od.odcoupon.ODCouponReponse
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.PlaceOrderOdBody
import fr.torrolix.ticketvirtuelle.library.models.od.odplaceorder.WalletItem
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductResponse
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem
import fr.torrolix.ticketvirtuelle.library.resthelper.RestRetrofitClient

import io.reactivex.Observable

import java.sql.SQLException

import timber.log.Timber

class ProductRepositoryImpl(val context: Context) :
        ProductRepository {
    companion object {
        const val OD_VALUE = 0
    }
    /**
     * These lazy values are the endpoint base, network id and product type used by the no-argument
     * getProducts.
     */
    val url : String by lazy {
        "https://tickets.example/ticket-universel/1.7/"
    }
    val networkId : String by lazy {
        157.toString()
    }
    val productType : Int by lazy {
        1
    }
    /**
     * Read on every access, so it follows the current login rather than the one at construction.
     */
    val userToken : String
        get() = LoginHelper.getUserToken()

    override fun getProducts(url: String, networkId: String, userToken: String, productType: Int): Observable<ProductResponse> {
        return RestRetrofitClient.getApiService(context, url).getProducts(networkId, userToken, productType).map {
            // The connected user is attached to each saved document and may be null when nobody is
            // logged in.
            val user = LoginHelper.getConnectedUser()
            // Flattens the shop items of all product types; stays null when the response has no
            // product types, which skips persistence.
            val shopItems = it.response.productType?.let { types ->
                ArrayList<ShopItem>().apply { types.forEach { addAll(it.shopItem) } }
            }
            // Persistence still runs when no shop item has documents, and then it stores no user
            // documents.
            shopItems?.toList()?.filter { it.documents != null }?.toList()?.let { productList ->
                val terminalId = productList.flatMap { it.documents }
                // Documents without a user document are dropped, and each one kept is tagged with
                // the connected user.
                val userDocuments = terminalId
                        .mapNotNull { it.userDocument }
                        .onEach { it.user = user }
                // Each table is emptied before saving, so the store mirrors only the latest
                // response; an SQL failure is only logged, which may leave tables partly written.
                try {
                    ProductTypeDaoImpl1_6(context).deleteAll()
                    it.response.productType.forEach {type ->
                        ProductTypeDaoImpl1_6(context).save(type)
                    }
                    UserDocumentDao(context).deleteAll()
                    UserDocumentDao(context).saveAll(userDocuments)
                } catch (e: SQLException) {
                    Timber.e(e)
                }
            }
            it
        }
    }

    override fun getProducts(): Observable<ProductResponse> {
        return getProducts(url, networkId, userToken, productType)
    }

    override fun getProductObservable(): Observable<ProductResponse> {
        // Uses the configured network id instead of the networkId field, with OD_VALUE as the last
        // argument.
        return RestRetrofitClient.getApiService(context, url).getProductOd(ConfigurationHelper.getVirtuelTicketNetworkID().toString(), LoginHelper.getUserToken(), 1, OD_VALUE)
    }


    override fun getAmountComputingObservable(odBasket: PanierItem, coupon: String): Observable<ODCouponReponse> {
        // An empty product type or shop item list makes this indexing throw, which the observable
        // delivers as an error.
        return  getProductObservable().map {
            // first shop item of the first product type
            val shopItemId = it.response.productType[0].shopItem[0].shopItemId
            shopItemId
        }.flatMap {
            val userId = LoginHelper.getUserID()
            val userToken = LoginHelper.getUserToken()
            val wallet = getWalletForAmountComputing(odBasket, it)
            val orderBody = PlaceOrderOdBody(userId,userToken, wallet, 0, coupon)
            return@flatMap RestRetrofitClient.getApiService(context, url).computeAmount(orderBody)
        }

    }

    /**
     * Builds a one-entry wallet from the basket item's own shop item id and quantity "1".
     */
    private fun getWalletForAmountComputing(cart: PanierItem, shopItemId: String): List<WalletItem>{
        return listOf(WalletItem(cart.shopItemId,"1"))
    }
}
