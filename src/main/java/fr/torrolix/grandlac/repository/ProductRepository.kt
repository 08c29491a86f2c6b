/*
 * Declares reactive calls that fetch product catalogues, either with defaults or with an explicit
 * endpoint, network, user token and product type, and that compute an order amount from a basket
 * item and a coupon code.
 */
package fr.torrolix.grandlac.repository

import fr.torrolix.ticketvirtuelle.library.models.PanierItem
import fr.torrolix.ticketvirtuelle.library.models.od.odcoupon.ODCouponReponse
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ProductResponse

import io.reactivex.Observable

interface ProductRepository {
    fun getProducts(): Observable<ProductResponse>
    fun getProductObservable(): Observable<ProductResponse>
    fun getProducts(url: String, networkId: String, userToken: String, productType: Int): Observable<ProductResponse>
    fun getAmountComputingObservable(odBasket: PanierItem, coupon: String): Observable<ODCouponReponse>
}
