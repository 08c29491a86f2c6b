/*
 * Keeps one basket instance for the repository's lifetime; each read checks the connected user
 * and, when there is none, empties that same instance before returning it.
 */
package fr.torrolix.grandlac.repository

import fr.torrolix.grandlac.helper.LoginHelper
import fr.torrolix.grandlac.utils.ODBasket

class BasketRepositoryImp : BasketRepository {
    private val basketInstance: ODBasket = ODBasket()

    override val basket: ODBasket
        get() {
            if (LoginHelper.getConnectedUser() == null) {
                clearBasket()
            }
            return basketInstance
        }

    override fun clearBasket() {
        basketInstance.clear()
    }
}
