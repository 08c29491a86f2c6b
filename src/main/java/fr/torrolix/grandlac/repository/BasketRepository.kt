/*
 * Exposes one shared basket and a way to empty it.
 */
package fr.torrolix.grandlac.repository

import fr.torrolix.grandlac.utils.ODBasket

interface BasketRepository {
    val basket: ODBasket

    fun clearBasket()
}
